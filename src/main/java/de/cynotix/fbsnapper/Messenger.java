package de.cynotix.fbsnapper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.util.List;

public class Messenger extends Activity {

	private static final String TAG = Messenger.class.getSimpleName();
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		Utils.showNotification(context);
		String photoUri = "file://"
				+ Preferences.read(this, Preferences.PREFERENCE_LAST_BITMAP).trim();
		startActivity(shareApp(this, photoUri));
		finish();
	}

	/**
	 * Shares with the default getItOn text.
	 */
	public static Intent shareApp(final Activity appActivity,
			final String photoUri) {
		return shareApp(appActivity, photoUri, null);
	}

	/**
	 * Builds a SEND intent for the image. A "BitmapImage" extra on the calling activity's intent
	 * replaces photoUri as the stream. scanResult, when given, replaces the default text.
	 */
	public static Intent shareApp(final Activity appActivity,
			final String photoUri, final String scanResult) {
		final PackageManager pm = appActivity.getApplicationContext()
				.getPackageManager();
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String mimetype = null;

		// For a path ending in "a.jpg" the extension "jpg" gives "image/jpeg". No extension or an
		// unknown one leaves the type null, which falls back to image/png.
		if (photoUri != null) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(photoUri);
			if (!extension.equals("")) {
				mimetype = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(extension);
			}
		}
		if (mimetype == null)
			mimetype = "image/png";

		sendIntent.setType(mimetype);
		boolean shareAppFound = false;
		// An empty packageName resource skips the search. Otherwise the first matching handler in
		// query order is set as the component and the loop stops. With no match the intent stays
		// implicit, for the system to resolve.
		if (appActivity.getString(R.string.packageName).length() != 0) {
			final List<ResolveInfo> matches = pm.queryIntentActivities(
					sendIntent, 0);
			for (final ResolveInfo info : matches) {
				if (info.activityInfo.packageName.startsWith(appActivity
						.getString(R.string.packageName))) {
					final ComponentName name = new ComponentName(
							info.activityInfo.applicationInfo.packageName,
							info.activityInfo.name);
					sendIntent.setComponent(name);
					shareAppFound = true;
					Log.i(TAG, "ShareApp found ("
							+ appActivity.getString(R.string.packageName) + ")");
					break;
				}
			}
		}
		if (shareAppFound == false) {
			Log.i(TAG, "!shareAppFound");
		}

		sendIntent.setType(mimetype);
		// NEW_TASK allows a start outside an activity task, and NO_HISTORY keeps the target out of
		// the back stack once it is left.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_HISTORY);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, appActivity.getResources()
				.getString(R.string.getItSubject));
		if (scanResult != null) {
			sendIntent.putExtra(Intent.EXTRA_TEXT, scanResult);
		} else {
			sendIntent.putExtra(Intent.EXTRA_TEXT, appActivity.getResources()
					.getString(R.string.getItOn));
		}
		String bitmap = appActivity.getIntent().getStringExtra("BitmapImage");
		if (bitmap != null){
			sendIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file://" + bitmap));
		}
		else {
			sendIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse(photoUri));
		}
		return sendIntent;
	}
	/**
	 * Each lifecycle override below only calls the superclass and logs the callback name.
	 */
	@Override
       public void onRestart() {
         super.onRestart();
         Log.i(TAG, "onRestart");
       }
 
       @Override
       public void onStart() {
         super.onStart();
         Log.i(TAG, "onStart");
       }
 
       @Override
       public void onResume() {
         super.onResume();
         Log.i(TAG, "onResume");
       }
 
       @Override
       public void onPause() {
         super.onPause();
         Log.i(TAG, "onPause");
       }
 
       @Override
       public void onStop() {
       super.onStop();
         Log.i(TAG, "onStop");
       }
 
       @Override
       public void onDestroy() {
         super.onDestroy();
         Log.i(TAG, "onDestroy");
       }
}
