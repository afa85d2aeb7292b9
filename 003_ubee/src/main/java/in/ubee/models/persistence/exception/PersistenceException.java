package in.ubee.models.persistence.exception;

import in.ubee.resources.exception.UbeeException;

/**
 * Exception casted when a persistence operation can't be performed
 */
public class PersistenceException extends UbeeException {
    private static final long serialVersionUID = 6295805357858080037L;

    /**
     * The message goes unchanged to UbeeException.
     */
    public PersistenceException(String message) {
        super(message);
    }
}
