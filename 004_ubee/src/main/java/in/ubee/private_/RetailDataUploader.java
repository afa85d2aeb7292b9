package in.ubee.private_;

import android.content.Context;
import android.location.Address;

import in.ubee.api.Services;
import in.ubee.api.communication.RequestFactory;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.models.RetailData;

import org.json.JSONObject;

/**
 * Uploads a retail's name and address ({"retail":{...}}) with the maps credentials. The listener
 * hears the end, or the mapped error, on the main thread.
 */
public final class RetailDataUploader {

	private static final ErrorHandlerRegistry ERROR_HANDLERS = new ErrorHandlerRegistry();

	static {
		ERROR_HANDLERS.register(RetailException.ERROR_HANDLER);
	}

	private RetailDataUploader() {
	}

	public static void upload(Context context, final String retailName, final Address address,
							  final RetailDataUploadListener listener) {
		AppContext.init(context);
		RequestBuilder.build(new BaseRequest<Void>(ERROR_HANDLERS) {

			@Override
			public ApiRequest createRequest() throws Throwable {
				Preconditions.checkNotEmpty(retailName, "Retail name");
				JSONObject body = new JSONObject();
				body.put("retail", new RetailData(retailName, address).parseToJSON());
				ApiRequest request = new ApiRequest(AppContext.get(), RequestFactory.retailDataUrl());
				request.setBody(body);
				return request;
			}

			@Override
			public RequestContext<?> createContext() {
				return RequestBuilder.createContext(AppContext.get(), Services.getSecondaryConfig(AppContext.get()));
			}

			@Override
			public Void parseResponse(byte[] response) {
				return null;
			}
		}, new Callback<Void>() {

			@Override
			public void onSuccess(Void result) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onRequestFinished();
					}
				});
			}

			@Override
			public void onFailure(final ApiError error) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onRequestFailed(ExceptionMapping.parseException(error));
					}
				});
			}
		});
	}
}
