/*
 * Maps "graph." error codes to GraphException subclasses for the ErrorHandler mechanism.
 */
package in.ubee.obfuscated;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

final class GraphErrorHandler extends ErrorHandler {
	@Override
	public boolean shouldHandler(String message) {
		// Matches only the exact word "graph", not full codes such as "graph.empty"; a null
		// message throws NullPointerException.
		return message.equals("graph");
	}

	@Override
	public void handle(String message) throws UbeeException {
		// Any code other than the three below returns without throwing.
		if (message.equals("graph.build_fail")) {
			throw new GraphBuildException("The location data could not be created");
		}
		else if (message.equals("graph.empty")) {
			throw new GraphEmptyException("The location data has yet to be created");
		}
		else if (message.equals("graph.outdated")) {
			throw new GraphOutdatedException("The location data is outdated, try again latter");
		}
	}
}
