package in.ubee.private_;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Puts records into an AWS Kinesis stream (the PutRecords call, unsigned). The server setting
 * (meta-data in.ubee.api.SERVER_URL) sends it to that server instead.
 */
public final class KinesisSender {

	private KinesisSender() {
	}

	/** Sends the records on the calling thread; throws when the stream does not take them all. */
	public static void send(Context context, final String stream, final String partitionKey, final List<String> records,
							final String region, String accessKeyId, String secretKey) throws Exception {
		AppContext.init(context);
		final JSONObject body = new JSONObject();
		body.put("StreamName", stream);
		JSONArray array = new JSONArray();
		for (String record : records) {
			array.put(new JSONObject()
					.put("PartitionKey", partitionKey)
					.put("Data", Base64.encodeToString(record.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
		}
		body.put("Records", array);
		JSONObject response = RequestBuilder.build(new SimpleApiRequest(null) {
			@Override
			public ApiRequest createRequest() {
				ApiRequest request = new ApiRequest(AppContext.get(), new Endpoint("https://kinesis." + region + ".amazonaws.com", "/"));
				request.addHeaders(Collections.singletonMap("X-Amz-Target", "Kinesis_20131202.PutRecords"));
				request.setBody(body);
				return request;
			}

			@Override
			public RequestContext<?> createContext() {
				return null;
			}
		});
		if (response.optInt("FailedRecordCount") > 0) {
			throw new ApiError(response.optInt("FailedRecordCount") + " of " + records.size() + " records were refused by " + stream);
		}
	}
}
