package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.Category;

import java.util.List;

/**
 * Receives the advertisement categories on the main thread, or the error that stopped the request.
 */
public interface CategoriesRequestListener {

	void onRequestFinished(List<Category> categories);

	void onRequestFailed(UbeeAPIException exception);
}
