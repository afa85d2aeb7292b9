package in.ubee.api.ads.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.Ad;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.models.NativeAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.ImageLoader;

/**
 * The view that shows one ad: an HTML ad in an AdWebView it holds, a native ad in the app's child
 * views (ub_title, ub_image, ub_offer, ub_expiration, ub_button). Its type comes from the layout
 * attribute ubAdType (smart banner by default).
 */
public abstract class AdContentView extends FrameLayout {

	private AdType type = AdType.SMART_BANNER;
	private boolean attached;
	private boolean childClickEnabled = true;
	private Ad2 ad;
	private AdWebView webView;

	public AdContentView(Context context) {
		super(context);
	}

	public AdContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readType(context, attrs);
	}

	public AdContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readType(context, attrs);
	}

	@SuppressLint("NewApi")
	public AdContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readType(context, attrs);
	}

	private void readType(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ubAdView);
		AdType attrType = AdType.getByAttr(attributes.getInt(R.styleable.ubAdView_ubAdType, 0));
		attributes.recycle();
		if (attrType != null) {
			type = attrType;
		}
	}

	public AdType getType() {
		return type;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	public boolean isAttachedToTheWindow() {
		return attached;
	}

	/** Shows a served ad; call on the main thread. */
	public void loadFrom(final Ad2 ad) {
		this.ad = ad;
		if (ad instanceof HtmlAd) {
			if (webView == null) {
				webView = new AdWebView(getContext());
				addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			webView.setAdWebViewClient(new AdWebView.AdWebViewListener() {
				@Override
				public void onPageLoaded(AdWebView view) {
					view.trackLoadSuccess();
					onAdReadyToBeShown(ad);
				}

				@Override
				public void onUrlLoading(AdWebView view, String url) {
					onAdClick(ad, AdClick.forWebClick(ad, url));
				}

				@Override
				public void onLoadError(AdWebView view, AdError error, String message, String failingUrl) {
					view.trackLoadFailure(error, message);
					onAdErrorReceived(error);
				}
			});
			webView.loadHtmlAd((HtmlAd) ad);
		} else if (ad instanceof NativeAd) {
			try {
				loadFrom(((NativeAd) ad).toAd());
				// The page of an HTML ad takes its own clicks; a native ad is clicked as a whole.
				super.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						performAdClick();
					}
				});
				onAdReadyToBeShown(ad);
			} catch (InvalidMappingException e) {
				onAdErrorReceived(AdError.INTERNAL_ERROR);
			}
		} else {
			onAdErrorReceived(AdError.INTERNAL_ERROR);
		}
	}

	/** Draws the ad's content in the child views that the app gave; a click goes to the served ad it came from. */
	public void loadFrom(Ad ad) {
		this.ad = ad.served;
		setText(R.id.ub_title, ad.getTitle());
		setText(R.id.ub_offer, ad.getHighlightText());
		setText(R.id.ub_expiration, ad.getDescription());
		setText(R.id.ub_button, ad.getCallToAction());
		View image = findViewById(R.id.ub_image);
		if (image instanceof ImageView && ad.getImageUrl() != null) {
			ImageLoader.load((ImageView) image, ad.getImageUrl());
		}
	}

	private void setText(int id, String text) {
		View view = findViewById(id);
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}

	/** A click on the ad itself (not on a link in its page). */
	public void performAdClick() {
		if (ad != null) {
			onAdClick(ad, AdClick.forDirectClick(ad, ""));
		}
	}

	/** With child clicks disabled, the whole view takes the touches. */
	public void setChildClickEnabled(boolean enabled) {
		childClickEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !childClickEnabled || super.onInterceptTouchEvent(event);
	}

	protected abstract void onAdReadyToBeShown(Ad2 ad);

	protected abstract void onAdErrorReceived(AdError adError);

	protected void onAdClick(Ad2 ad, AdClick adClick) {
	}
}
