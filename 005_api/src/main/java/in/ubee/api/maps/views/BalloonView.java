package in.ubee.api.maps.views;

import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.models.Store;
import in.ubee.obfuscated.CenterableView;

/**
 * The balloon over a selected store: the given layout with the store's name, a route button and a
 * message line, its bottom centre on the store's point of the map.
 */
class BalloonView extends FrameLayout implements CenterableView {

	private final PointF mPoint;
	private final TextView mMessageView;
	private final View mRouteButton;

	BalloonView(Context context, Store store, int layoutResId) {
		super(context);
		mPoint = store.getPoint();
		LayoutInflater.from(context).inflate(layoutResId, this, true);
		TextView name = (TextView) findViewById(R.id.ub_balloon_name);
		if (name != null) {
			name.setText(store.getName());
		}
		mMessageView = (TextView) findViewById(R.id.ub_balloon_message);
		mRouteButton = findViewById(R.id.ub_balloon_route);
	}

	void setOnTraceRouteClickListener(OnClickListener listener) {
		if (mRouteButton != null) {
			mRouteButton.setOnClickListener(listener);
		}
	}

	void showMessage(String message) {
		if (mMessageView != null) {
			mMessageView.setText(message);
			mMessageView.setVisibility(View.VISIBLE);
		}
	}

	/** Shows the message for the given time, then hides it. */
	void showMessage(String message, int durationMs) {
		showMessage(message);
		if (mMessageView != null) {
			mMessageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mMessageView.setVisibility(View.GONE);
				}
			}, durationMs);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setTranslationX(getCenteringOffsetX());
		setTranslationY(getCenteringOffsetY());
	}

	// CenterableView, as ZoomLayout.centralize reads it: the balloon's size, then its offset.

	@Override
	public float getCenteringWidth() {
		return getMeasuredWidth();
	}

	@Override
	public float getCenteringHeight() {
		return getMeasuredHeight();
	}

	@Override
	public float getCenteringOffsetX() {
		return mPoint.x - getMeasuredWidth() / 2f;
	}

	@Override
	public float getCenteringOffsetY() {
		return mPoint.y - getMeasuredHeight();
	}

	@Override
	public boolean isFixedSize() {
		return false;
	}
}
