/*
 * Opens the stored last bitmap in a gallery app. With no PREF_GALLERY package saved, getGallery
 * picks a viewer among the ACTION_VIEW handlers for the image's MIME type and saves the choice, so
 * later launches take the stored-package branch. A null pick opens ShareActivity instead. A throw
 * falls back to a plain ACTION_SEND share of the image. With a stored package, an
 * ACTION_GET_CONTENT intent pinned to it is started, and a failure shows a toast.
 */
package de.cynotix.fbsnapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.util.List;

public class Gallery extends Activity {

	private static final String TAG = Gallery.class.getSimpleName();
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		Utils.showNotification(context);

		Uri photoUri = Uri
				.parse(Preferences.read(this, Preferences.PREFERENCE_LAST_BITMAP));
		// The value is trimmed first, so a whitespace-only package counts as "no gallery chosen
		// yet".
		String appPackage = Preferences.read(context, Preferences.PREF_GALLERY)
				.trim();

		if (appPackage == null || appPackage.equals("")) {
			Log.i(TAG, "appPackage (2): '" + appPackage + "'");
			try {
				Intent i = getGallery(context);
				if (i != null) {
					// Keeps the picked intent's data and forces the type to image/png. For
					// getGallery's last fallback, which sets only a type, the data stays null.
					i.setDataAndType(i.getData(), "image/png");
					startActivity(i);
					finish();
				} else {
					Intent intent1 = new Intent(context, ShareActivity.class);
					startActivity(intent1);
					finish();
				}
			} catch (Exception e) {
				// Any exception while picking or starting the gallery ends here: the image is
				// shared with the getItOn string as its text.
				Intent intent = new Intent(Intent.ACTION_SEND);
				if (intent != null) {
					intent.setType("image/png");
					intent.putExtra(Intent.EXTRA_STREAM, photoUri);
					intent.putExtra(Intent.EXTRA_TEXT,
							context.getResources().getString(R.string.getItOn));
					Log.i(TAG,
							"phototUri: "
									+ Uri.parse(Preferences.read(this,
											Preferences.PREFERENCE_LAST_BITMAP)));
					startActivity(intent);
					finish();
				} else {
					Intent intent1 = new Intent(context, ShareActivity.class);
					startActivity(intent1);
				}
			}
		} else {
			Log.i(TAG, "appPackage (1): '" + appPackage + "'");

			// The MIME type comes from the stored path's extension, for example ".../shot.jpg"
			// gives "jpg" and "image/jpeg". A path without an extension gives a null type.
			String extension = MimeTypeMap.getFileExtensionFromUrl(Preferences
					.read(context, Preferences.PREFERENCE_LAST_BITMAP));
			String mimetype = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				if (i != null) {
					i.setDataAndType(Uri.parse(Preferences.read(context,
							Preferences.PREFERENCE_LAST_BITMAP)), mimetype);
					// The action is switched to ACTION_GET_CONTENT before the package is pinned,
					// the same way getGallery builds its intents.
					i.setAction(Intent.ACTION_GET_CONTENT);
					i.setPackage(appPackage);
					startActivity(i);
				} else
					finish();
			} catch (Exception e) {
				displayAlert("Keine Gallerie gefunden!");
				finish();
			}
		}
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
 
       /**
        * Picks a gallery in up to three passes over the ACTION_VIEW handlers for the image's type.
        * The first pass looks for a resolvePackageName containing "gallery3d", the second for one
        * containing "gallery", and the last uses Utils.listPackages(context, "gallery"). Each
        * package found is saved as PREF_GALLERY. The result is null only if the handler list is
        * null or an exception is caught.
        */
       public static Intent getGallery(Context context) {

		Intent i = null;
		try {
			final PackageManager packageManager = context.getPackageManager();
			String extension = MimeTypeMap.getFileExtensionFromUrl(Preferences
					.read(context, Preferences.PREFERENCE_LAST_BITMAP));
			String mimetype = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);

			Log.i(TAG, "Extension:" + extension);
			Log.i(TAG, "MimeType:" + mimetype);
			final Intent intent = new Intent(Intent.ACTION_VIEW, null);
			if (intent != null) {
				intent.setType(mimetype);
				List<ResolveInfo> apps = packageManager.queryIntentActivities(
						intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (apps != null) {

					String intentPackage = null;
					// Prefer a gallery3d package
					for (final ResolveInfo app : apps) {
						// Matching uses resolvePackageName, not activityInfo.packageName; handlers
						// where it is null match neither pass.
						if (app.resolvePackageName != null
								&& app.resolvePackageName.contains("gallery3d")) {
							Log.i(TAG, "gallery3d used!");
							final Intent intent1 = new Intent(
									Intent.ACTION_VIEW);
							Preferences.save(context,
									app.resolvePackageName,
									Preferences.PREF_GALLERY);
							intent1.setPackage(app.resolvePackageName);
							intent1.setDataAndType(
									Uri.parse(Preferences.read(context,
											Preferences.PREFERENCE_LAST_BITMAP)),
									mimetype);
							intent1.setAction(Intent.ACTION_GET_CONTENT);
							return intent1;
						}

					}

					for (final ResolveInfo app : apps) {
						if (app.resolvePackageName != null) {
							if (app.resolvePackageName.contains("gallery")) {
								Log.i(TAG, "Gallery:" + app.resolvePackageName);
								final Intent intent1 = new Intent(
										Intent.ACTION_VIEW);
								intent1.setDataAndType(
										Uri.parse(Preferences.read(context,
												Preferences.PREFERENCE_LAST_BITMAP)), mimetype);
								intent1.setAction(Intent.ACTION_GET_CONTENT);
								intent1.setPackage(app.resolvePackageName);
								Preferences.save(context, app.resolvePackageName,
										Preferences.PREF_GALLERY);
								return intent1;
							}
						} else {
							Log.i(TAG, "resolvePackageName == null");
						}

					}

					// The fallback intent carries only the MIME type and NEW_TASK. A package is
					// pinned and saved only when listPackages returns one; otherwise any handler
					// of that type may take it.
					intentPackage = Utils.listPackages(context, "gallery");
					Log.i(TAG, "Standard-Gallery used!(" + intentPackage + ")");
					final Intent intent1 = new Intent(Intent.ACTION_VIEW);
					if (intent1 != null) {
						if (intentPackage != null) {
							intent1.setPackage(intentPackage);
							Preferences.save(context, intentPackage,
									Preferences.PREF_GALLERY);
						}

						intent1.setType(mimetype);
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						return intent1;
					} else {
						return null;
					}
				}
			}

		} catch (Exception e) {
			Log.i(TAG, "Gallery e(2):" + e.getMessage());
		}
		return i;

	}

	/**
	 * Shows the noGaleryText resource as a long toast, then finishes the activity.
	 */
	private void displayAlert(String info) {
		Toast.makeText(context,
				context.getResources().getString(R.string.noGaleryText),
				Toast.LENGTH_LONG).show();
		finish();
	}

}
