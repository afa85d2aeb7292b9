/*
 * Shows an ad's HTML inside a WebView, either by fetching a URL's markup through
 * ApiClient.loadHtml or by using the given string itself as markup, and reports progress to one
 * AdWebViewListener. loadContent needs an AdType from setAdConfig; it first schedules a timeout on
 * a LoadTimer, and the HTML is loaded only if that timer is not yet done. The private
 * WebViewClient, the timeout task and handleError all send failures to notifyError, which cancels
 * the timer, stops loading and calls the listener's onError on the UI thread. onPageFinished
 * reaches the listener only when the timer's complete() call returns true.
 */
package in.ubee.api.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.ubee.api.ApiClient;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.Ad2;
import in.ubee.private_.AdException;
import in.ubee.private_.ClassTags;
import in.ubee.private_.CriticalException;
import in.ubee.private_.DebugFlags;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LoadTimer;
import in.ubee.private_.Logger;
import in.ubee.private_.NetworkException;
import in.ubee.private_.PageLogger;
import in.ubee.private_.ResultCallback;
import in.ubee.private_.Tasks;

import java.util.concurrent.TimeUnit;

public class AdWebView extends WebView
{
	public static final String TAG = ClassTags.forClass(AdWebView.class);
	
	/**
	 * Callbacks for the view's owner; each method has an empty or fixed default, so a subclass
	 * overrides only what it needs. The default shouldOverrideUrlLoading2 returns true, which
	 * tells the WebView not to load a clicked URL itself.
	 */
	public static abstract class AdWebViewListener
	{
		public void onPageFinished2(AdWebView adWebView)
		{
		}
		
		public void onUrlChanged(AdWebView adWebView, String url)
		{
		}
		
		public void onError(AdWebView adWebView, AdError error, String description, String url)
		{
		}
		
		public boolean shouldOverrideUrlLoading2(WebView webView, String url)
		{
			return true;
		}
	}
	
	private Ad2 ad;
	private AdWebViewListener listener;
	private AdType adType;
	/**
	 * Guards one load: it is scheduled in loadContent, checked before HTML is loaded, completed on
	 * page finish and cancelled by notifyError.
	 */
	private LoadTimer loadTimer;
	
	@SuppressLint("NewApi")
	public AdWebView(Context context)
	{
		super(context);
		
		// Below API 19 the view renders in software; 0x00000000 is fully transparent ARGB, so
		// whatever is behind the view shows around the ad content.
		if (Build.VERSION.SDK_INT < 19)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		setBackgroundColor(0x00000000);
		
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());
		getSettings().setAppCacheEnabled(true);
		getSettings().setAllowFileAccess(false);
		getSettings().setUseWideViewPort(true);
		setHorizontalScrollBarEnabled(false);
		setHorizontalScrollbarOverlay(false);
		setVerticalScrollBarEnabled(false);
		setVerticalScrollbarOverlay(false);
		getSettings().setSupportZoom(false);
		// Instance field initializers run before the rest of the constructor body, so
		// webViewClient is already non-null here.
		setWebViewClient(this.webViewClient);
		
		loadTimer = new LoadTimer();
	}
	
	/**
	 * Because loadUrl is overridden, WebView callers also go through the ad pipeline, so a
	 * non-javascript URL fails with INTERNAL_ERROR unless setAdConfig supplied an AdType.
	 */
	@Override
	public void loadUrl(String url)
	{
		// Run javascript urls directly, load everything else as ad content
		if (url.startsWith("javascript"))
			loadUrlDirect(url);
		else
			loadContent(url);
	}
	
	/**
	 * Bypasses loadContent, so no AdType check, timeout or error mapping applies.
	 */
	public void loadUrlDirect(String url)
	{
		super.loadUrl(url);
	}
	
	public void loadContent(final String url)
	{
		Logger.trace("AdWebView loadContent");
		if (adType == null)
		{
			if (DebugFlags.debug) Log.w(TAG, "Missing AdType on AdWebView");
			if (listener != null)
				listener.onError(this, AdError.INTERNAL_ERROR, "Missing AdType on AdWebView", null);
			return;
		}
		
		// Full-screen and notification ads get 15 seconds and every other type gets 10; the task
		// scheduled below reports TIMEOUT through notifyError.
		final long timeout;
		if (adType.isFullScreen() || adType.isNotification()) timeout = 15;
		else timeout = 10;
		
		Tasks.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					final boolean isCached = Logger.isUrl(url);
					
					// Scheduled before the fetch starts, so the network fetch counts against the
					// same limit as the page load.
					loadTimer.schedule(new Runnable()
					{
						@Override
						public void run()
						{
							notifyError(AdWebView.this, AdError.TIMEOUT, "Request timeout", "");
						}
					}, timeout, TimeUnit.SECONDS);
					
					ResultCallback<String> bitmapLoader = new ResultCallback<String>()
					{
						@Override
						public void onResult(String html)
						{
							Tasks.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										// HTML is loaded only while the timer is not done, so a
										// result that arrives after the load has already been
										// settled is dropped.
										if (!loadTimer.isDone())
										{
											if (DebugFlags.debug)
											{
												if (isCached)
													Log.d(TAG, "Loading AdWebView with url: " + url);
												else
													Log.d(TAG, "Loading AdWebView with preloaded html: " + html);
											}
											// A fetched URL becomes the base URL, so relative
											// links in its markup resolve against it; inline
											// markup gets a null base.
											loadDataWithBaseURL(isCached ? url : null, html, "text/html", "UTF-8", null);
										}
									}
									catch (Throwable ex)
									{
										handleError(ex, url);
									}
								}
							});
						}
						
						@Override
						public void onError(AdException ex)
						{
							handleError(ex, url);
						}
					};
					
					// A url is fetched first, anything else is used as html directly
					if (isCached)
						ApiClient.getInstance(getContext()).loadHtml(url, bitmapLoader);
					else
						bitmapLoader.onResult(url);
				}
				catch (Throwable e)
				{
					handleError(e, url);
				}
			}
		});
	}
	
	/**
	 * Critical and unknown throwables go to ErrorReporter and surface as a generic INTERNAL_ERROR.
	 * An AdException keeps its formatted message, and a NetworkException maps to
	 * NETWORK_NOT_AVAILABLE. CriticalException is tested first, so a throwable that matches both
	 * types takes the reporting branch.
	 */
	private void handleError(Throwable e, String url)
	{
		if (e instanceof CriticalException)
		{
			ErrorReporter.report(getContext(), "AdWebView", e);
			notifyError(this, AdError.INTERNAL_ERROR, "Critical error occurred", url);
		}
		else if (e instanceof AdException)
		{
			if (DebugFlags.debug) Log.w(TAG, AdException.getFormattedMessage(e) + " for url: " + url);
			notifyError(this, (e instanceof NetworkException) ? AdError.NETWORK_NOT_AVAILABLE : AdError.INTERNAL_ERROR, ((AdException) e).getFormattedMessage(), url);
		}
		else
		{
			ErrorReporter.report(getContext(), "AdWebView", e);
			notifyError(this, AdError.INTERNAL_ERROR, "Critical error occurred", url);
		}
	}
	
	private WebViewClient webViewClient = new WebViewClient()
	{
		private PageLogger pageLogger = null;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url)
		{
			// With a listener, it is told of the new URL and decides whether the WebView loads it;
			// without one, returning false lets the WebView navigate on its own.
			if (listener != null)
			{
				listener.onUrlChanged(AdWebView.this, url);
				return listener.shouldOverrideUrlLoading2(view, url);
			}
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// A fresh PageLogger is made for each page start, and onPageFinished logs through it,
			// which relies on onPageStarted having run for that page.
			pageLogger = new PageLogger();
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// complete() is evaluated only when a listener exists, and the listener hears of the
			// finished page only when that call returns true.
			if (listener != null && loadTimer.complete())
			{
				pageLogger.log("AdWebView url: "+url, DebugFlags.debug);
				listener.onPageFinished2(AdWebView.this);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			notifyError(AdWebView.this, toAdError(errorCode), description, failingUrl);
		}
	};
	
	// Execute callback onUiThread
	// NOTE: Let URL reference final, required by runnable
	private void notifyError(final AdWebView adWebView, final AdError error, final String description, final String url)
	{
		// The timer is cancelled on the calling thread before the UI work is posted, since every
		// error, the timeout included, ends the load.
		loadTimer.cancel();
		
		Tasks.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				stopLoading(); // Stop AdWebView from doing further requests
				if (listener != null)
					listener.onError(AdWebView.this, error, description, url);
			}
		});
	}
	
	/**
	 * Holds a single listener: a later call replaces the earlier one, and null turns off all
	 * callbacks.
	 */
	public void setAdWebViewClient(AdWebViewListener listener)
	{
		this.listener = listener;
	}
	
	public void setAdConfig(Ad2 ad, AdType adType)
	{
		this.ad = ad;
		this.adType = adType;
	}
	
	// Maps WebViewClient error codes to ad errors
	private AdError toAdError(int error)
	{
		// Both ERROR_FAILED_SSL_HANDSHAKE and ERROR_CONNECT map to NETWORK_NOT_AVAILABLE; any code
		// not listed, such as ERROR_HOST_LOOKUP, falls through to INTERNAL_ERROR.
		switch (error)
		{
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
			case WebViewClient.ERROR_CONNECT:
				return AdError.NETWORK_NOT_AVAILABLE;
			case WebViewClient.ERROR_TIMEOUT:
				return AdError.TIMEOUT;
			case WebViewClient.ERROR_AUTHENTICATION:
				return AdError.UNAUTHORIZED;
		}
		return AdError.INTERNAL_ERROR;
	}
	
	public void setJavascriptEnabled(boolean enabled)
	{
		getSettings().setJavaScriptEnabled(enabled);
	}
	
	public Ad2 getAd()
	{
		return ad;
	}
}
