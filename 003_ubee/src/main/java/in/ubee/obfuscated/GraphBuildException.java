/*
 * Graph error thrown by GraphErrorHandler for the "graph.build_fail" code.
 */
package in.ubee.obfuscated;

public class GraphBuildException extends GraphException
{
  public GraphBuildException(String message)
  {
    super(message);
  }
}
