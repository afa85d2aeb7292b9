/*
 * Lists five location modes, each with a priority from 0 for POWER_SAVING to 4 for SMART_TRACKING,
 * and picks the higher of two modes by that priority; toString gives display names.
 */
package in.ubee.private_;

/**
 * Location modes, ordered by priority.
 */
public enum LocationType {

    POWER_SAVING(0, true), COARSE(1, true), CROWDSOURCING(2, true), FINE(3, true), SMART_TRACKING
        (4, true);

    private int priority;
    private boolean active;

    LocationType(int priority, boolean active) {
        this.priority = priority;
        this.active = active;
    }

    /**
     * A null argument yields the other one. Otherwise the larger priority is mapped back to its
     * constant, so higher(COARSE, FINE) takes max(1, 3) = 3 and returns FINE.
     */
    public static LocationType higher(LocationType type1, LocationType type2) {
        if (type1 == null) {
            return type2;
        }
        if (type2 == null) {
            return type1;
        }
        // The cases must match the priorities given to the constants; a priority outside 0 to 4
        // falls to the default and returns null.
        switch (Math.max(type1.priority, type2.priority)) {
            case 0:
                return POWER_SAVING;
            case 1:
                return COARSE;
            case 2:
                return CROWDSOURCING;
            case 3:
                return FINE;
            case 4:
                return SMART_TRACKING;
            default:
                return null;
        }

    }

    @Override
    public String toString() {
        switch (this) {
            case POWER_SAVING:
                return "Power Saving";
            case COARSE:
                return "Coarse";
            case CROWDSOURCING:
                return "CrowdSourcing";
            case FINE:
                return "Fine";
            case SMART_TRACKING:
                return "SmartTracking";
            default:
                return null;
        }
    }
}
