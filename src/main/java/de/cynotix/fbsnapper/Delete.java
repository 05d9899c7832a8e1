/*
 * Activity with no layout that, once created, clears the app's notification, removes the last
 * image through the media store provider and finishes at once.
 */
package de.cynotix.fbsnapper;

import android.app.Activity;
import android.os.Bundle;

/**
 * Removes the last image from the media store and closes.
 */
public class Delete extends Activity {

	private static final String TAG = Delete.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.showNotification(this);
		Log.i(TAG, "onCreate");
		Utils.deleteViaContentProvider(this);
		finish();
	}
}
