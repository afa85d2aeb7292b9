/*
 * Graph server error type that adds nothing beyond the code.
 */
package in.ubee.obfuscated;

public class GraphFailureException extends GraphApiException {

    public GraphFailureException(String code) {
        super(code);
    }

}
