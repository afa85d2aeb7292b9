/*
 * Routes the error strings of a JSON response to registered ErrorHandler instances, which turn
 * them into thrown UbeeExceptions. responseHandler checks the response and reads its errors array.
 * errorHandler reduces each string to a message and a category, then offers it to every handler in
 * registration order. Handlers must be added before a response is processed, and the first
 * exception thrown stops processing of the remaining errors.
 */
package in.ubee.resources.exception;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorHandlerManager {
    
    /**
     * Kept in registration order; duplicates are allowed and each copy is consulted.
     */
    private final List<ErrorHandler> errorHandlers = new ArrayList<ErrorHandler>();
    
    public void addErrorHandler(ErrorHandler errorHandler){
        this.errorHandlers.add(errorHandler);
    }
    
    /**
     * A response without an errors key returns normally. A non-array errors value makes
     * getJSONArray throw JSONException, which is reported as InvalidErrorMessageException.
     * UbeeExceptions from handlers are not JSONExceptions, so they propagate unchanged.
     */
    public void responseHandler(JSONObject response) throws UbeeException {
        if (response != null) {
            try {
                if (response.has("errors")) {
                    JSONArray jsonArray = response.getJSONArray("errors");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        errorHandler(jsonArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                throw new InvalidErrorMessageException(
                        "Invalid error mensage. It does not follow the current protocol { \"error\":[] }");
            }
        } else {
            throw new NullResponseException(
                    "Invalid Server Response. It had an error but did not had a json message");
        }
    }

    private void errorHandler(String error) throws UbeeException {
        // Example: "application.access_denied#extra" gives the message "application.access_denied"
        // and the category "application"; text after the first '#' is dropped.
        String message = error.split("#", 2)[0];
        String category = new StringTokenizer(message, ".").nextToken();

        boolean isHandled = false;

        for (ErrorHandler errorHandler : errorHandlers) {
            if (errorHandler.shouldHandler(category)) {
                isHandled = true;
                errorHandler.handle(message);
            }
        }
        
        // Only categories that no handler claimed raise UndefinedException, and it carries the
        // full original string, including any '#' suffix.
        if (!isHandled) {
            throw new UndefinedException(error);
        }
    }
}
