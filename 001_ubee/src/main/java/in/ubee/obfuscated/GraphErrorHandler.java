/*
 * Turns graph error codes into exceptions. shouldHandler accepts only the exact code "graph".
 * handle throws the build, empty or outdated exception for its three codes and returns without
 * throwing for any other code.
 */
package in.ubee.obfuscated;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

final class GraphErrorHandler extends ErrorHandler {

    @Override
    public boolean shouldHandler(String errorCode) {
        return errorCode.equals("graph");
    }

    @Override
    public void handle(String errorCode) throws UbeeException {

        if (errorCode.equals("graph.build_fail"))
            throw new GraphBuildException("The location data could not be created");
        if (errorCode.equals("graph.empty"))
            throw new GraphEmptyException("The location data has yet to be created");
        if (errorCode.equals("graph.outdated"))
            throw new GraphOutdatedException("The location data is outdated, try again latter");
    }

}
