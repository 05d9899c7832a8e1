package de.cynotix.fbsnapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
 * Setzt bei der Aktion KEEP_SILENT den aktiven Zustand auf NOTHING
 */
public class SilentReceiver extends BroadcastReceiver {
	private static final String TAG = "SilentReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG,"onReceive");
		// Only KEEP_SILENT changes the active state; every other action is ignored.
		if (intent.getAction().equals(Utils.SILENT_ACTION))  
			Utils.setActive(context, "NOTHING");
	}

}
