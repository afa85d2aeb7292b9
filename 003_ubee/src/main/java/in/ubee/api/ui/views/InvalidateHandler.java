/*
 * Handler on the main looper that invalidates a view when it gets message 0. Background threads
 * use it to request redraws.
 */
package in.ubee.api.ui.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

class InvalidateHandler extends Handler {

	/**
	 * The weak reference lets the view be collected; once it is gone, messages are ignored.
	 */
	private final WeakReference<View> viewRef;
	
	public InvalidateHandler(View view) {
		super(Looper.getMainLooper());
		this.viewRef = new WeakReference<View>(view);
	}
	
	public void handleMessage(Message msg) {
		
		switch(msg.what) {
			case 0:
				View view = viewRef.get();
				if(view != null) {
					view.invalidate();
				}
				break;
		}
	}
}
