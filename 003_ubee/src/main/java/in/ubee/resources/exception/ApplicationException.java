/*
 * Supplies the ErrorHandler for the application error category and a plain message-carrying
 * exception type. Register ERROR_HANDLER with an ErrorHandlerManager to have it consulted.
 */
package in.ubee.resources.exception;

public class ApplicationException extends UbeeException{

    private static final long serialVersionUID = 1L;
    
    private static final String APPLICATION = "application";
    private static final String APPLICATION_ACCESS_DENIED = APPLICATION + ".access_denied";
    
    
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
        
        @Override
        public void handle(String message) throws UbeeException {
            // Only the exact access_denied code throws. Another application code, such as
            // application.other, is still claimed by shouldHandler, so the manager counts it as
            // handled and it passes silently.
            if(message.equals(APPLICATION_ACCESS_DENIED)){
                throw new AccessDeniedException("Access Denied");
            }
            
        }
        
        @Override
        public boolean shouldHandler(String name) {
            return name.equals(APPLICATION);
        }
    };
    
    public ApplicationException(String message) {
        super(message);
    }

}
