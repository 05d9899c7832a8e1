/*
 * Launcher activity that installs a process-wide crash handler, starts the orientation service and
 * asks StartDialog to show. If acceptance was stored before, show returns true and the activity
 * goes straight on. Otherwise the dialog later calls back onExitTo. Accepting stores the flag,
 * switches the app on and opens ShareActivity, while refusing or cancelling only finishes.
 */
package de.cynotix.fbsnapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Start: shows the start dialog until it is accepted, then makes the app active and opens
 * ShareActivity.
 */
public class MainActivity extends Activity implements StartDialog.OnExitTo {

	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// The instanceof check keeps a later launch from replacing the handler that an earlier
		// launch installed.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(
					getFilesDir().getAbsolutePath(), null));
		}
		startService(new Intent(this, OrientationService.class));

		if (StartDialog.show(this)) {
			onExitTo(true);
		}
	}

	@Override
	public void onExitTo(boolean hide_history) {
		if (hide_history) {
			getSharedPreferences(StartDialog.PREFERENCES, MODE_PRIVATE).edit()
					.putBoolean(StartDialog.PREFERENCE_ACCEPTED, true).commit();
			Utils.setActive(this, getPackageName());
			startActivity(new Intent(this, ShareActivity.class));
		}
		finish();
	}
}
