/*
 * Handles a broadcast that carries a media content URI. When Utils.getActive reports the app as
 * active, it looks up the image's file path in the MediaStore DATA column and hands the image to
 * Cruncher. The last handled path is kept in Preferences, so a second broadcast for the same path
 * is skipped. The static helpers store a crunch result next to that path and return it only while
 * that path is still the last one saved.
 */
package de.cynotix.fbsnapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class QRCruncherReceiver extends BroadcastReceiver {
	private final static String TAG = "QRCruncherReceiver";

	/**
	 * Holds values only within one onReceive call; anything that must last between broadcasts goes
	 * through Preferences.
	 */
	private String lastBitmap;

	@Override
	public void onReceive(Context c, Intent intent) {

		if (Utils.getActive(c) == true) {

			Log.i(TAG, "Enter BroadcastReceiver");

			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				Log.i(TAG, "Bundle == null");
			}
			if (null != bundle) {
				Log.i(TAG, "null != bundle");
			}

			Cursor cursor = c.getContentResolver().query(intent.getData(), null,
					null, null, null);
			// The result of moveToFirst is not checked; on an empty cursor getString throws, and
			// the generic catch below returns early.
			cursor.moveToFirst();
			String image_path = null;
			try {
				int columnIndex = cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				// A provider without a DATA column ends the handling, and the finally block still
				// closes the cursor.
				if (columnIndex < 0) {
					return;
				}

				Log.i("INFO", "columnIndex=" + columnIndex);

				image_path = cursor.getString(columnIndex);
				image_path = image_path.trim();
			} catch (IllegalArgumentException e) {
				Log.i("INFO", "IllegalArgumentException");
				return;
			} catch (Exception e) {
				Log.i("INFO", "Exception");
				return;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			lastBitmap = Preferences.read(c, Preferences.PREFERENCE_LAST_BITMAP);

			if (lastBitmap != "" && lastBitmap.equals(image_path)) {
				Log.i("INFO", "BroadcastReceiver called more than once");
			} else {
				Log.i("Last Bitmap:'", lastBitmap + "'");
				Log.i("image_path:'", image_path + "'");

				// Saving the path before crunching is what sends a repeat broadcast for the same
				// image into the skip branch above.
				lastBitmap = Preferences.save(c, image_path,
						Preferences.PREFERENCE_LAST_BITMAP);

				Cruncher cruncher = new Cruncher(c);

				Log.i("INFO", "Start crunching...");

				cruncher.crunch(c, Uri.parse(image_path));
			}
		}
	}

	/**
	 * Saves the path first and then the result, and returns the result as read back and trimmed.
	 */
	public static String setCrunchResult(Context c, String image_path,
			String crunchResult) {

		Preferences.save(c, image_path, Preferences.PREFERENCE_LAST_BITMAP);

		return Preferences.save(c, crunchResult,
				Preferences.PREFERENCE_LAST_CRUNCH_RESULT);
	}

	/**
	 * Returns null unless image equals the last saved path, so saving a newer path hides the older
	 * result.
	 */
	public static String getCrunchResult(Context c, String image) {
		String sLastBitmap = Preferences.read(c,
				Preferences.PREFERENCE_LAST_BITMAP);

		if (sLastBitmap != "" && sLastBitmap.equals(image)) {
			return Preferences.read(c, Preferences.PREFERENCE_LAST_CRUNCH_RESULT);
		} else {
			return null;
		}
	}
}
