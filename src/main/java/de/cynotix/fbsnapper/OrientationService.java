/*
 * Service that listens for configuration-change broadcasts while it runs and logs whether the
 * current orientation is landscape or portrait. The receiver is registered in onCreate and
 * unregistered in onDestroy through the static mContext, so the two calls pair up per service
 * instance.
 */
package de.cynotix.fbsnapper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;

public class OrientationService extends Service {

	private static final String TAG = "OrientationService";
	private static Context mContext;
	private static final String BROADCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate()");
		mContext = this;

		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction(BROADCAST_CONFIGCHANGED);

		// This broadcast has to be registered at runtime, as done here, to be received.
		registerReceiver(mBroadcastReceiver, myFilter);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		mContext.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Log.i(TAG, "onStart()");
	}

	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent myIntent) {
			if (myIntent.getAction().equals(BROADCAST_CONFIGCHANGED)) {
				Log.i(TAG, "received->" + BROADCAST_CONFIGCHANGED);

				// The orientation is read from the service's resources, not from the receiver's
				// context argument.
				int orientation = OrientationService.this.getResources()
						.getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					Log.i(TAG, "LANDSCAPE");
				} else {
					Log.i(TAG, "PORTRAIT");
				}
			}
		}
	};

}
