package in.ubee.obfuscated;

/**
 * Raised when the location data could not be created.
 */
public class GraphBuildException extends GraphApiException {

    public GraphBuildException(String code) {
        super(code);
    }

}
