package in.ubee.obfuscated;

/**
 * Raised when the location data is outdated.
 */
public class GraphOutdatedException extends GraphApiException {

    public GraphOutdatedException(String code) {
        super(code);
    }

}
