package in.ubee.private_;

/**
 * Debug switches of the build configuration (SdkState sets them; all off in production).
 */
public final class DebugFlags {

	public static boolean debug;
	public static boolean enabled;
	public static boolean verbose;

	private DebugFlags() {
	}

	public static void setDebugEnabled(boolean value) {
		debug = value;
	}

	public static void setLogEnabled(boolean value) {
		enabled = value;
	}

	public static void setVerboseEnabled(boolean value) {
		verbose = value;
	}

	public static boolean isDebugEnabled() {
		return debug;
	}

	public static boolean isErrorLoggingEnabled() {
		return enabled;
	}
}
