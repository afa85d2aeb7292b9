package in.ubee.obfuscated;

/**
 * Raised when the location data has yet to be created.
 */
public class GraphEmptyException extends GraphApiException {

    public GraphEmptyException(String code) {
        super(code);
    }
    
}
