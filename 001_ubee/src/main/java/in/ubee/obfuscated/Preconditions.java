package in.ubee.obfuscated;

/**
 * Utility class to check preconditions on method arguments.
 */
public abstract class Preconditions {

    /**
     * Check that a parameter is not null.
     *
     * @param parameterValue The value of the parameter we want to check
     *                         Usually the raw value of the parameter
     * @param parameterName  The name of the parameter we are checking
     */
    public static void requireNonNull(Object parameterValue, String parameterName) {
        if (parameterValue == null) {
            throw new NullPointerException("Argument '" + parameterName + "' cannot be null");
        }
    }

    public static void requireNotEmpty(String parameterValue, String parameterName) {
        if (isEmpty(parameterValue)) {
            throw new IllegalArgumentException("Argument '" + parameterName + "' cannot be null or empty");
        }
    }

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
