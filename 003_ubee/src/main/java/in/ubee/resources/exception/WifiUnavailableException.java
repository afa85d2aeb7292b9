/*
 * Checked exception holding a message through UbeeException; it adds nothing beyond its
 * constructor.
 */
package in.ubee.resources.exception;

public class WifiUnavailableException extends UbeeException {

    private static final long serialVersionUID = 256662877354792956L;

    public WifiUnavailableException(String errorMessage) {
        super(errorMessage);
    }
}
