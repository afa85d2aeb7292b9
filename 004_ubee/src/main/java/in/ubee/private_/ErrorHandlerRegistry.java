package in.ubee.private_;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a server error body {"errors":["category.code#n", ...]} into the exception of the handler
 * registered for the category.
 */
public class ErrorHandlerRegistry {

	private final List<ErrorHandler> handlers = new CopyOnWriteArrayList<>();

	public void register(ErrorHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Throws the exception for the first error of the body; returns normally when the body has no
	 * "errors" array.
	 */
	public void handle(JSONObject body) throws ApiError {
		JSONArray errors = body.optJSONArray("errors");
		if (errors == null) {
			return;
		}
		for (int i = 0; i < errors.length(); i++) {
			String error = errors.optString(i);
			String message = error.split("#", 2)[0];
			String category = message.split("\\.", 2)[0];
			for (ErrorHandler handler : handlers) {
				if (handler.shouldHandler(category)) {
					try {
						handler.handle(message);
					} catch (ApiError e) {
						throw e;
					} catch (UbeeException e) {
						throw new ApiError(message, e);
					}
				}
			}
		}
		throw new ApiError("Unhandled server error: " + errors.optString(0));
	}
}
