/*
 * Activity without a layout that handles share intents: a single image, several images, or plain
 * text naming a .jpg or .png URL, which is first downloaded through LoadImageFromURL. Each image
 * URI is resolved to a file path through the MediaStore where possible, with the URI string as
 * fallback, and passed to Cruncher. For a single image the path is also saved as the last bitmap
 * in Preferences. onResume does all the work and then finishes the activity, and a nested Log
 * class puts the static TAG in front of every log tag.
 */
package de.cynotix.fbsnapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class Sender extends Activity {
	private static String TAG = "Sender";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate()");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "onResume()");

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {

				if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
					handleSendImage((Uri) intent
							.getParcelableExtra(Intent.EXTRA_STREAM)); // Handle
																		// single
																		// image
				}
			}
			// This if/else is separate from the image check above, so an image share also reaches
			// the else branch and logs its type.
			if (type.startsWith("text/plain")) {

				Log.i(TAG,
						"Extra_Stream:"
								+ intent.getStringExtra(Intent.EXTRA_TEXT));
				// Only text ending in .jpg or .png counts as an image link, and endsWith is
				// case-sensitive, so ".JPG" is not matched.
				if (intent.getStringExtra(Intent.EXTRA_TEXT) != null
						&& (intent.getStringExtra(Intent.EXTRA_TEXT)
								.endsWith(".jpg") || intent
								.getStringExtra(Intent.EXTRA_TEXT).endsWith(
										".png"))) {

					LoadImageFromURL lurl = new LoadImageFromURL(
							getApplicationContext());
					String loadedFile = lurl
							.loadImageFromUrl(intent
									.getStringExtra(Intent.EXTRA_TEXT));

					Log.i(TAG, "File:" + loadedFile);
					// A null from loadImageFromUrl means no file was obtained, and then nothing is
					// crunched.
					if (loadedFile != null) {
						handleSendImage(Uri.parse(loadedFile));
					}
				}

			} else {
				Log.i(TAG, "Type:" + type);
			}
		}

		if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple
													// images being sent
			}
		}
		// The activity finishes whether or not any branch matched, so it does not stay on screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void handleSendImage(Uri imageUri) {
		if (imageUri != null) {
			String imagePath = getRealPathFromURI(
					getApplicationContext(), imageUri);
			if (imagePath == null) {
				imagePath = imageUri.toString();
			}

			Log.i("Info", "imageUri(1aa) = " + imageUri.getPath());
			Log.i("Info", "imageUri(1a) = " + imagePath);
			Log.i("Info", "imageUri(1b) = " + imagePath.replace("file://", ""));
			Log.i("Info",
					"imageUri(1c) = "
							+ Uri.parse(imagePath.replace("file://", "")));

			// Prefers the URI's own path when it names an existing file, otherwise the resolved
			// path; when neither exists nothing is saved, but the image is still crunched.
			File imgFile = new File(imageUri.getPath());
			if (imgFile.exists()) {
				Preferences.save(this, imageUri.getPath(),
						Preferences.PREFERENCE_LAST_BITMAP);
			} else {
				File imgFile2 = new File(imagePath);
				if (imgFile2.exists()) {
					Preferences.save(this, imagePath,
							Preferences.PREFERENCE_LAST_BITMAP);
				}
			}

			Cruncher aCruncher = new Cruncher(getApplicationContext());

			aCruncher.crunch(
					getApplicationContext(),
					Uri.parse(imagePath));

		}
	}

	/**
	 * Unlike a single image, these paths are not saved in Preferences; one Cruncher instance
	 * handles the URIs in list order.
	 */
	void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			Cruncher aCruncher = new Cruncher(getApplicationContext());

			Iterator<Uri> iter = imageUris.iterator();
			while (iter.hasNext()) {
				Uri uri = iter.next();

				String imagePath = getRealPathFromURI(
						getApplicationContext(), uri);
				if (imagePath == null) {
					imagePath = uri.toString();
				}
				Log.i("Info", "imageUri(2) = " + imagePath);
				aCruncher.crunch(getApplicationContext(), Uri.parse(imagePath));
			}

		}

	}

	/**
	 * Returns DATA from the first row, or null for a null URI, no cursor, no row, no such column
	 * or a rejected URI. The cursor is closed on every path.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		if (contentUri == null)
			return null;

		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			if (proj == null) {
				return null;
			}

			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			if (cursor == null) {
				return null;
			}

			int column_index;
			try {
				// getColumnIndexOrThrow throws IllegalArgumentException when the column is
				// missing, and the catch here turns that into null.
				column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			} catch (Exception e) {
				return null;
			}

			if (!cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(column_index);
		} catch (IllegalArgumentException ex) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * TAG is static, so a new value changes the prefix for every later log line of every Sender
	 * instance.
	 */
	protected void setTAG(String sTAG) {
		Log.i("Info", "setTAG= " + sTAG);
		TAG = sTAG;
	}

	/* Prefixes every log tag with the current activity TAG */
	private static class Log {
		public static void i(String TAG, String message) {
			// Example: with TAG "Sender", Log.i("Info", "x") logs under the tag "Sender: Info".
			android.util.Log.i(Sender.TAG + ": " + TAG, message);
		}
	}
}
