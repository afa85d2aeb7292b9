package in.ubee.api.location.listeners;

/**
 * Any listener that LocationRegistry keeps; its ResultHandler knows how to call it.
 */
public interface LocationResultListener {
}
