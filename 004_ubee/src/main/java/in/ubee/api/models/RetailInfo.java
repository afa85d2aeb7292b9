package in.ubee.api.models;

/**
 * What a retail's metadata tells about its indoor positioning.
 */
public interface RetailInfo {

    /**
     * The retail's positioning level ("cs_level"): from LEVEL_LOADED its map is mapped for
     * positioning, from LEVEL_READY the indoor fixes can be filtered on it.
     */
    interface Levels {
        int LEVEL_LOADED = 1;
        int LEVEL_READY = 2;
    }
}
