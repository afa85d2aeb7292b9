package in.ubee.private_;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class StreamUtils {

	private StreamUtils() {
	}

	public static InputStream toInputStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}
}
