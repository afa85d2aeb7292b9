package in.ubee.obfuscated;

/**
 * Severity levels: the priority becomes the number in each line's "<...>" prefix, and toString
 * gives the one-letter code.
 */
public enum LogLevel {
    INFO("I", 14),
    DEBUG("D", 15),
    ERROR("E", 11);

    private String code;
    private int priority;

    LogLevel(final String code, final int priority) {
        this.code = code;
        this.priority = priority;
    }

    @Override
    public String toString() {
        return code;
    }

    public int getPriority() {
        return priority;
    }
}
