package in.ubee.api.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The SDK's broadcast receiver (declared in the host's manifest): hands each intent to AdReceiver2.
 */
public class AdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdReceiver2.getFactory().create().handleIntent(context, intent);
	}
}
