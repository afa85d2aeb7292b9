package in.ubee.private_;

import org.json.JSONObject;

/**
 * A request whose response is a JSON object.
 */
public abstract class SimpleApiRequest extends BaseRequest<JSONObject> {

	public SimpleApiRequest(ErrorHandlerRegistry errorHandlers) {
		super(errorHandlers);
	}

	@Override
	public JSONObject parseResponse(byte[] response) throws Throwable {
		return JsonParser.DECODER.parse(response);
	}
}
