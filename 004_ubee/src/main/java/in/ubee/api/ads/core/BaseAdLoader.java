package in.ubee.api.ads.core;

import android.content.Context;
import android.os.SystemClock;

import in.ubee.api.SdkState.Product;
import in.ubee.api.Services;
import in.ubee.api.ads.AdError;
import in.ubee.api.communication.RequestFactory;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementsUnavailableException;
import in.ubee.private_.AdMapper;
import in.ubee.private_.AdRequestParam;
import in.ubee.private_.AdTimeoutException;
import in.ubee.private_.Analytics;
import in.ubee.private_.ApiError;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.AppContext;
import in.ubee.private_.BackgroundTask;
import in.ubee.private_.ErrorHandlerRegistry;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.FeedAdRequestParam;
import in.ubee.private_.LogTags;
import in.ubee.private_.RequestBuilder;
import in.ubee.private_.SimpleApiRequest;
import in.ubee.private_.WrappedException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Posts an ad request (AdRequestParam) to the ads endpoint (feed pages to the feed's) in the background, records it in an
 * analytics row and hands the response to {@link #onAdResponse}. A failure, the timeout included,
 * reaches {@link #onError(AdError)} once, on the main thread; after it the loader is finished.
 */
public abstract class BaseAdLoader extends BackgroundTask {

	private static final String TAG = LogTags.tagFor(BaseAdLoader.class);

	private static final ErrorHandlerRegistry ERROR_HANDLER = new ErrorHandlerRegistry();
	static {
		ERROR_HANDLER.register(AdvertisementException.ERROR_HANDLER);
	}

	private final Context context;
	private final AdRequestParam requestParam;
	private volatile boolean finished;
	private long analyticsId = -1;
	private long startTime;

	public BaseAdLoader(Context context, AdRequestParam requestParam) {
		this.context = context.getApplicationContext();
		this.requestParam = requestParam;
	}

	@Override
	public final void doWork() {
		try {
			if (isCancelled()) {
				return;
			}
			Analytics analytics = Analytics.getInstance(context);
			analyticsId = analytics.createAnalytics();
			analytics.setAdType(analyticsId, requestParam.getAdType().getValue());
			analytics.setRequestAgent(analyticsId, requestParam.getRequestAgent());
			analytics.setConnectionType(analyticsId);

			startTime = SystemClock.elapsedRealtime();
			JSONObject response = fetch();
			long elapsed = SystemClock.elapsedRealtime() - startTime;
			analytics.logJsonDuration(analyticsId, elapsed);
			if (!isCancelled() && !finished) {
				onPageInfoReceived(AdMapper.parseAdConfig(response));
				onAdResponse(response, elapsed);
			}
		} catch (ApiError e) {
			handleApiError(e);
		} catch (Throwable t) {
			handleApiError(new WrappedException(t));
		}
	}

	private JSONObject fetch() throws Throwable {
		AppContext.set(context);
		Future<JSONObject> request = RequestBuilder.build(new SimpleApiRequest(ERROR_HANDLER) {
			@Override
			public ApiRequest createRequest() throws Throwable {
				ApiValidator.requireAdsRegistered(context);
				ApiRequest request = new ApiRequest(context, requestParam instanceof FeedAdRequestParam
						? RequestFactory.adsFeedUrl() : RequestFactory.adUrl());
				request.setBody(requestParam.buildJson(context));
				request.addParam("app_id", Services.getPrimaryConfig(context).getAppId());
				return request;
			}
		}, null, requestParam.getTimeout(), requestParam.getTimeUnit());
		try {
			return request.get(requestParam.getTimeout(), requestParam.getTimeUnit());
		} catch (TimeoutException e) {
			request.cancel(true);
			throw new AdTimeoutException("No ad within " + requestParam.getTimeout() + " " + requestParam.getTimeUnit());
		} catch (ExecutionException e) {
			throw e.getCause();
		}
	}

	/** The served ad; called in the background. */
	protected abstract void onAdResponse(JSONObject response, long requestElapsedTime) throws Throwable;

	/** The response's "config", or null; called in the background before onAdResponse. */
	protected void onPageInfoReceived(AdConfig config) {
	}

	/** A response without content is no ad. */
	protected void validateResponse(JSONObject response) throws ApiError {
		if (response == null || response.length() == 0) {
			throw new AdvertisementsUnavailableException("Empty advertisement response");
		}
	}

	/** Reports the error (unexpected ones to the error reporter) and ends the load. */
	protected void handleApiError(ApiError error) {
		if (error instanceof WrappedException) {
			ErrorReporter.report(TAG, error, Product.ADS, true);
		}
		AdError adError = AdMapper.toAdError(error);
		Analytics.getInstance(context).logJsonError(analyticsId, adError, error,
				startTime > 0 ? SystemClock.elapsedRealtime() - startTime : 0);
		notifyError(adError);
	}

	/** Ends the load with the error, once; the error reaches onError on the main thread. */
	protected void notifyError(final AdError adError) {
		if (finished) {
			return;
		}
		finished = true;
		postToMain(new Runnable() {
			@Override
			public void run() {
				onError(adError);
			}
		});
	}

	/** Ends the load: later results and errors are dropped. */
	protected void finish() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public Context getContext() {
		return context;
	}

	public AdRequestParam getRequestParam() {
		return requestParam;
	}

	/** The analytics row of this request (-1 when analytics is off). */
	public long getAnalyticsId() {
		return analyticsId;
	}

	public abstract void onError(AdError adError);
}
