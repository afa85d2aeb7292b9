package in.ubee.api.maps.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import in.ubee.android.R;

/**
 * The bar shown while a route is traced: the given layout, placed by gravity and offsets, with a
 * close button; it is selected once the goal is reached.
 */
class CloseRouteView extends FrameLayout {

	private final View mContent;
	private final int mGravity;
	private final int mXOffset;
	private final int mYOffset;
	private final Rect mMapBounds = new Rect();
	private final Rect mScreenBounds = new Rect();

	/**
	 * The map view draws every child through the map's matrix and maps touches back through it. Before
	 * each frame the bar undoes that matrix with its own scale and translation, so it stays where its
	 * gravity and offsets put it in the view, unscaled, and its button takes touches where it shows.
	 */
	private final ViewTreeObserver.OnPreDrawListener mHoldOnScreen = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			IndoorMapView map = (IndoorMapView) getParent();
			mMapBounds.set(0, 0, map.getWidth(), map.getHeight());
			Gravity.apply(mGravity, getWidth(), getHeight(), mMapBounds, mXOffset, mYOffset, mScreenBounds);
			PointF corner = map.mapToContent(mScreenBounds.left, mScreenBounds.top);
			setScaleX(1 / map.getTotalScaled());
			setScaleY(getScaleX());
			setTranslationX(corner.x);
			setTranslationY(corner.y);
			return true;
		}
	};

	CloseRouteView(Context context, int layoutResId, int gravity, int xOffset, int yOffset) {
		super(context);
		mContent = LayoutInflater.from(context).inflate(layoutResId, this, false);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mGravity = gravity;
		mXOffset = xOffset;
		mYOffset = yOffset;
		setPivotX(0);
		setPivotY(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(mHoldOnScreen);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(mHoldOnScreen);
		super.onDetachedFromWindow();
	}

	void setOnCloseClickListener(OnClickListener listener) {
		View button = findViewById(R.id.ub_close_route_button);
		(button != null ? button : mContent).setOnClickListener(listener);
	}

	void setGoalReached(boolean goalReached) {
		mContent.setSelected(goalReached);
	}
}
