package in.ubee.resources.ui.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import in.ubee.obfuscated.ZoomLayout;

/**
 * A ZoomLayout (pan, pinch, fling) that reports taps and long presses at the point of its
 * untransformed content, and the user's scrolls, to subclasses.
 */
public class InteractiveView extends ZoomLayout {

	private GestureDetector mGestureDetector;
	private boolean mTouchReachedLayout;

	public InteractiveView(Context context) {
		super(context);
		init(context);
	}

	public InteractiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InteractiveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onPointClick(mapToContent(e.getX(), e.getY()));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				InteractiveView.this.onLongPress(mapToContent(e.getX(), e.getY()));
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				InteractiveView.this.onScroll(distanceX, distanceY);
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector reads a copy in screen coordinates (ZoomLayout moves the event itself), and
		// only touches that no child, such as a balloon's button, has taken.
		MotionEvent copy = MotionEvent.obtain(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mTouchReachedLayout = false;
		}
		boolean handled = super.dispatchTouchEvent(event);
		if (mTouchReachedLayout) {
			mGestureDetector.onTouchEvent(copy);
		}
		copy.recycle();
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchReachedLayout = true;
		return super.onTouchEvent(event);
	}

	/** A tap at the given point of the content. */
	public void onPointClick(PointF point) {
	}

	/** A long press at the given point of the content. */
	public void onLongPress(PointF point) {
	}

	/** The user scrolled by the given distances, in screen pixels. */
	public void onScroll(float distanceX, float distanceY) {
	}
}
