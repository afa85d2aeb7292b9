/*
 * Base for graph errors; being a LocationException, a catch of that also catches these.
 */
package in.ubee.obfuscated;

import in.ubee.resources.exception.ErrorHandler;

public class GraphException extends LocationException
{
  /**
   * Shared handler that turns "graph." codes into the subclasses.
   */
  public static final ErrorHandler graphErrorHandler = new GraphErrorHandler();

  public GraphException(String message) {
    super(message);
  }
}
