/*
 * UbeeException subtype that holds only a message; it adds nothing beyond its constructor.
 */
package in.ubee.resources.exception;

public class GpsUnavailableException extends UbeeException {
    private static final long serialVersionUID = -4252460878040780694L;

    public GpsUnavailableException(String errorMessage) {
	super(errorMessage);
    }
}
