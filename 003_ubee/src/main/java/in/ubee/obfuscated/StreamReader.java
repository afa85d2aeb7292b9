/*
 * Reads a whole InputStream into one String, using the platform default charset.
 */
package in.ubee.obfuscated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamReader {
	
	public static String readStream(InputStream inputStream) throws IOException {
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		StringBuilder stringBuilder = new StringBuilder();

		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String line = "";

		try {
			// readLine drops line terminators and nothing is put back, so two lines "a" and "b"
			// come back as "ab"; an empty stream gives "".
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			// The error is printed and then rethrown; this method does not close the stream in
			// either case.
			e.printStackTrace();
			throw e;
		}
		
		return stringBuilder.toString();
	}
}
