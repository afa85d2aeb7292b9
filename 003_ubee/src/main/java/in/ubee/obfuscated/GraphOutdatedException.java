/*
 * Graph error thrown by GraphErrorHandler for the "graph.outdated" code.
 */
package in.ubee.obfuscated;

public class GraphOutdatedException extends GraphException
{
  public GraphOutdatedException(String message)
  {
    super(message);
  }
}
