package in.ubee.models.persistence.exception;

/**
 * Exception casted when a operation regarding to sd card storage as loading or
 * writing can't be performed
 */
public class FileStorageException extends PersistenceException {
    private static final long serialVersionUID = 2592206425534063943L;

    /**
     * The message goes unchanged to PersistenceException.
     */
    public FileStorageException(String message) {
        super(message);
    }
}
