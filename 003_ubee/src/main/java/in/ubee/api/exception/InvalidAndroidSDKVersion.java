/*
 * UbeeAPIException subtype built from a detail message only; LocationApi.configure and the
 * WifiLocationManager constructor declare it.
 */
package in.ubee.api.exception;

public class InvalidAndroidSDKVersion extends UbeeAPIException
{
	private static final long serialVersionUID = 8425068375794108161L;

	public InvalidAndroidSDKVersion(final String detailMessage)
	{
		super(detailMessage);
	}
}
