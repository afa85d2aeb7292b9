package in.ubee.private_;

/**
 * How a request uses the response cache: the cache key and whether a cached response may be used.
 */
public class CacheControl {

	public enum CacheMode {
		/** Use the cached response if there is one, else fetch and store it. */
		DEFAULT,
		/** Always fetch, and store the new response. */
		FORCE_UPDATE
	}

	private final String key;
	private final CacheMode mode;

	public CacheControl(String key, CacheMode mode) {
		this.key = key;
		this.mode = mode;
	}

	public String getKey() {
		return key;
	}

	public CacheMode getMode() {
		return mode;
	}
}
