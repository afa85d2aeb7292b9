/*
 * Shows a remote image in an ImageView. setImageUrl serves the image from the shared BitmapCache
 * when it can; otherwise it shows the XML placeholder or hides the view, and fetches through
 * ApiClient.loadBitmap. A successful fetch is scaled to the view, cached and handed to
 * postImageUpdate, which posts it while attached or keeps it until onAttachedToWindow; a task for
 * a URL that is no longer current does nothing. With a ubScaleType attribute, onMeasure sizes the
 * view to the drawable's aspect ratio.
 */
package in.ubee.api.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.ubee.android.R;
import in.ubee.api.ApiClient;
import in.ubee.api.communication.Request;
import in.ubee.private_.ApiError;
import in.ubee.private_.BitmapCache;
import in.ubee.private_.BitmapScaler;
import in.ubee.private_.Callback;
import in.ubee.private_.CancellableTask;
import in.ubee.private_.LogTags;
import in.ubee.private_.DebugFlags;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.ScreenSize;
import in.ubee.private_.WrappedException;
import in.ubee.private_.ThreadUtils;

public class WebImageView extends ImageView
{
	private static final String TAG = LogTags.tagFor(WebImageView.class);
	
	/**
	 * Values of the ubScaleType XML attribute; -1 in mScaleType means none was given, so normal
	 * measuring applies.
	 */
	private static final int SCALE_TYPE_FULL_WIDTH = 0;
	private static final int SCALE_TYPE_FULL_HEIGHT = 1;
	
	private BitmapCache mMemoryCache;
	private Drawable mPlaceHolder;
	
	/**
	 * Size of the last scaled bitmap; once set, it becomes part of every later cache key.
	 */
	private ScreenSize mImageSize; // Optional
	private String mImageUrl;
	private Request mBitmapRequest;
	
	private int mScaleType;
	
	private boolean mAttachedToWindow;
	/**
	 * The single update waiting for attachment; a newer one replaces it.
	 */
	private CancellableTask mRunnableOnUiThread;
	
	public WebImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}

	public WebImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context, attrs);
	}
	
	public WebImageView(Context context)
	{
		super(context);
		
		init(context, null);
	}
	
	private void init(Context context, AttributeSet attrs)
	{
		if (isInEditMode()) return;
		
		mScaleType = -1;
		// Read scale type from xml
		if (attrs != null)
		{
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WebImageView);
			mScaleType = ta.getInt(R.styleable.WebImageView_ubScaleType, -1);
			ta.recycle();
		}
		
		mMemoryCache = BitmapCache.getInstance();
		
		// Whatever drawable the layout gave the view becomes the placeholder shown during later
		// loads.
		mPlaceHolder = getDrawable();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable drawable = getDrawable();
		
		// Scale only with a scale type and a drawable set
		if (mScaleType != -1 && drawable != null)
		{
			int measuredWidth = 0;
			int measuredHeight = 0;
			
			float oldHeight = drawable.getIntrinsicHeight(); // May be -1 if no height is set
			float oldWidth = drawable.getIntrinsicWidth();
			
			// Example: a width spec of 1080 with a 200x100 drawable gives a height of
			// floor(100*1080/200)=540. If the intrinsic width is not positive, the intrinsic
			// height is used unscaled.
			if (mScaleType == SCALE_TYPE_FULL_WIDTH)
			{
				measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
				measuredHeight = (int) (oldWidth > 0 ? Math.floor(oldHeight * measuredWidth / oldWidth) : oldHeight);
			}
			else if (mScaleType == SCALE_TYPE_FULL_HEIGHT)
			{
				measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
				measuredWidth = (int) (oldHeight > 0 ? Math.floor(oldWidth * measuredHeight / oldHeight) : oldWidth);
			}
			
			// Change view properties
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			// The computed size is written back into the layout params as exact pixels, and
			// CENTER_CROP fills that box; getLayoutParams must return non-null here, or this
			// throws.
			layoutParams.width = measuredWidth;
			layoutParams.height = measuredHeight;
			
			setScaleType(ScaleType.CENTER_CROP);
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public void setImageUrl(final String imageUrl, boolean usePlaceHolder)
	{
		setImageUrl(imageUrl, imageUrl, usePlaceHolder);
	}
	
	public void setImageUrl(final String imageUrl)
	{
		setImageUrl(imageUrl, imageUrl, true);
	}
	
	/**
	 * cacheKey is passed to ApiClient.loadBitmap, while the memory cache here is keyed by
	 * getCacheKey(imageUrl).
	 */
	public void setImageUrl(final String imageUrl, String cacheKey, boolean usePlaceHolder)
	{
		// Cancels the previous request and any pending update before the URL is replaced.
		invalidateRunnables();
		mImageUrl = imageUrl;
		
		// Check if is memory cached
		Bitmap b = mMemoryCache.get(getCacheKey(imageUrl));
		if (b != null)
		{
			// Use in memory bitmap
			setImageBitmap(b);
			setVisibility(View.VISIBLE);
		}
		else
		{
			if (usePlaceHolder && mPlaceHolder != null) setImageDrawable(mPlaceHolder);
			else setVisibility(View.INVISIBLE);
			
			// Load new bitmap from remote
			mBitmapRequest = ApiClient.getInstance(getContext()).loadBitmap(imageUrl, cacheKey, new Callback<Bitmap>()
			{
				@Override
				public void onSuccess(Bitmap result)
				{
					// Scaling runs before the cache write, so the cache holds the view-sized
					// bitmap, and mImageSize is set first so the key includes that size; a result
					// scaled to 300x150 is stored under imageUrl plus "-300,150".
					final Bitmap b = BitmapScaler.scaleToView(result, WebImageView.this);
					mImageSize = new ScreenSize(b.getWidth(), b.getHeight());
					mMemoryCache.put(getCacheKey(imageUrl), b);
					
					postImageUpdate(new CancellableTask()
					{
						@Override
						public void execute()
						{
							try
							{
								// Skip if the view was given another url meanwhile
								if (imageUrl.equals(mImageUrl))
								{
									setImageBitmap(b);
									setVisibility(View.VISIBLE);
								}
							}
							catch (Throwable e)
							{
								ErrorReporter.report(TAG, e);
							}
						}
					});
				}

				@Override
				public void onFailure(ApiError ex)
				{
					// Report
					if (ex instanceof WrappedException)
						ErrorReporter.report(TAG, ex);
					else if (DebugFlags.verbose || DebugFlags.debug) Log.w(TAG, ApiError.getFormattedMessage(ex), ex);
				}
			});
		}
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		if (isInEditMode()) return;
		
		mAttachedToWindow = true;
		// A task saved while the view was detached is posted once it attaches.
		if (mRunnableOnUiThread != null)
		{
			postImageUpdate(mRunnableOnUiThread);
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		mAttachedToWindow = false;
		super.onDetachedFromWindow();
	}
	
	// Posts the update while attached, otherwise keeps it until the view is attached
	public boolean postImageUpdate(CancellableTask action)
	{
		// While attached, returns the result of post; while detached, stores the task, replacing
		// any earlier one, and returns true.
		if (mAttachedToWindow)
		{
			return super.post(action);
		}

		mRunnableOnUiThread = action;

		return true;
	}
	
	private String getCacheKey(String imageUrl)
	{
		// Before any bitmap has loaded the key is the bare URL; afterwards it carries the last
		// loaded size, for example "a.png-300,150", so a lookup matches only entries stored at
		// that size.
		return mImageSize != null ? imageUrl + "-" + mImageSize.getWidth() + "," + mImageSize.getHeight() : imageUrl;
	}
	
	private void invalidateRunnables()
	{
		// Copied to a final local so the background runnable cancels the request that is current
		// now, not one assigned later.
		final Request request = mBitmapRequest;
		ThreadUtils.runInBackground(new Runnable()
		{
			@Override
			public void run()
			{
				if (request != null) request.cancel();
			}});
		
		// Runs on the caller's thread, so a pending update is dropped before setImageUrl stores
		// the new URL.
		if (mRunnableOnUiThread != null)
		{
			mRunnableOnUiThread.cancel();
			mRunnableOnUiThread = null;
		}
	}
}
