/*
 * Location API exception for configuration problems, carrying only a message.
 */
package in.ubee.obfuscated;

public class ConfigException extends LocationApiException {
	
	public ConfigException(String message) {
		super(message);
	}

	
}
