/*
 * Graph error thrown by GraphErrorHandler for the "graph.empty" code.
 */
package in.ubee.obfuscated;

public class GraphEmptyException extends GraphException
{
  public GraphEmptyException(String message)
  {
    super(message);
  }
}
