/*
 * Thread that eases the owner's animatedRadius from a start to a target over a duration. It posts
 * a redraw message each frame.
 */
package in.ubee.api.ui.views;

import android.util.Log;

class PositionAnimator extends Thread {
	
	final UserPositionView owner;
	private float startValue;
	private float targetValue;
	private int durationMs;
	private static final int FPS = 30;
	/**
	 * Integer division gives 33 ms per frame.
	 */
	private static final int FRAME_GAP_MS = 1000 / FPS;
	private volatile boolean cancelled;
	
	public PositionAnimator(UserPositionView view, float from, float to, int durationMs) {
		super();
		this.owner = view;
		this.startValue = from;
		this.targetValue = to;
		this.durationMs = durationMs;
		this.cancelled = false;
	}
	
	@Override
	public void run() {

		float initialVelocity = this.owner.computeInitialVelocity(startValue, targetValue, this.durationMs);
		float deceleration = this.owner.computeDeceleration(initialVelocity, this.durationMs);

		// The loop stops before t reaches the duration, so the last frame (t = 1584 for 1600 ms)
		// is near, not exactly at, the target.
		for (int t = 0; !cancelled && t < this.durationMs; t += FRAME_GAP_MS) {
			try {
				// With v0 = 2(to−from)/d and a = −v0/d, the value reaches the target at t = d. For
				// 0 to 100 over 1600 ms, t = 800 gives 100 − 25 = 75.
				this.owner.animatedRadius = startValue + (initialVelocity * t) + ((deceleration * t * t) / 2);
				// Trigger View to be invalidated
				this.owner.refreshHandler.sendEmptyMessage(0);
				sleep(FRAME_GAP_MS);
			} catch (InterruptedException e) {
				Log.w("", e.getCause());
				break;
			}
		}
	}
	
	@Override
	public void interrupt() {
		
		super.interrupt();
		// The flag ends the loop even when the interrupt arrives outside sleep.
		this.cancelled = true;
	}

}
