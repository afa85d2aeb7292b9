package in.ubee.api.maps.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import in.ubee.android.R;

/**
 * The bar shown while a route is traced: the given layout, placed by gravity and offsets, with a
 * close button; it is selected once the goal is reached.
 */
class CloseRouteView extends FrameLayout {

	private final View mContent;

	CloseRouteView(Context context, int layoutResId, int gravity, int xOffset, int yOffset) {
		super(context);
		mContent = LayoutInflater.from(context).inflate(layoutResId, this, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity);
		params.leftMargin = xOffset;
		params.topMargin = yOffset;
		addView(mContent, params);
	}

	void setOnCloseClickListener(OnClickListener listener) {
		View button = findViewById(R.id.ub_close_route_button);
		(button != null ? button : mContent).setOnClickListener(listener);
	}

	void setGoalReached(boolean goalReached) {
		mContent.setSelected(goalReached);
	}
}
