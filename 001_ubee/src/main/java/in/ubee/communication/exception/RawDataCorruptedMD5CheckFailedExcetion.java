/*
 * A NetworkException subtype that only passes its message on to the parent constructor.
 */
package in.ubee.communication.exception;

public class RawDataCorruptedMD5CheckFailedExcetion extends NetworkException{

	private static final long serialVersionUID = -3789378916049291978L;

	public RawDataCorruptedMD5CheckFailedExcetion(String message) {
		super(message);
	}

}
