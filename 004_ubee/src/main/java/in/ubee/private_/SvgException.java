package in.ubee.private_;

/**
 * An SVG document or one of its nodes could not be written.
 */
public class SvgException extends Exception {

	private static final long serialVersionUID = 1L;

	public SvgException(String message) {
		super(message);
	}
}
