/*
 * While the "accepted" flag in the private "Accept" preferences is false, show builds an alert
 * whose message is a locale-specific asset text and returns false; otherwise it returns true
 * without showing anything. The dialog passes its outcome to the activity if it implements
 * OnExitTo: true for the positive button, false for refuse or cancel. readInfo picks the asset by
 * locale and closeStream always releases the reader.
 */
package de.cynotix.fbsnapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Begruessungsdialog (wird angezeigt, solange keine Zustimmung gespeichert ist) 
 *
 */
class StartDialog {
	
		public final static String PREFERENCES = "Accept";	
		private final static String ASSET_INFO = "INFO";
		public final static String PREFERENCE_ACCEPTED = "accepted";
		private static final String TAG = "StartDialog";
		/**
		 * Callback for the dialog outcome; activities not implementing it get no notice.
		 */
		interface OnExitTo {
			void onExitTo(boolean hide_history);
		} 
		
		/**
		 * Reads the same preferences file as show, through the application context.
		 */
		static boolean accepted(Context context) {
			Log.i(TAG,"Accepted=");
			final SharedPreferences p = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			return p.getBoolean(PREFERENCE_ACCEPTED, false);
		}
		
		static boolean show(final Activity activity) {
			final SharedPreferences p = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

			if (!p.getBoolean(PREFERENCE_ACCEPTED, false)) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
				builder.setTitle(R.string.app_name);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopService();
						if (activity instanceof OnExitTo) {
							((OnExitTo) activity).onExitTo(true);
						}
					}
				});
				
				builder.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (activity instanceof OnExitTo)
							((OnExitTo) activity).onExitTo(false);
					}
				});
				
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
					@Override
					public void onCancel(DialogInterface dialog) {
						if (activity instanceof OnExitTo)
							((OnExitTo) activity).onExitTo(false);
					}
				});
				
				// The asset text is read synchronously while the dialog is built.
				builder.setMessage(readInfo(activity));
				builder.create().show();
				return false;
			}
			return true;
		}
		
		private static void stopService() {
		}

		private static CharSequence readInfo(Activity activity) {
			BufferedReader in = null;
			String asset_info = ASSET_INFO;
			Log.i(TAG,"Locale:"+activity.getResources().getConfiguration().locale.toString());
			
			try {
			    
				// Only the exact locale "de_DE" gets the German text; "de_AT" or "de" fall back to
				// the English asset.
				if (activity.getResources().getConfiguration().locale.toString().equals("de_DE")) 
			    	asset_info = asset_info+"-de";
			    else 
			    	asset_info = asset_info+"-en";
					
				// Decoded as ISO-8859-1, and each line is rejoined with '\n', so the text ends
				// with a newline.
				in=new BufferedReader(new InputStreamReader(activity.getAssets().open(asset_info), "ISO-8859-1"));
				String line;
				StringBuilder buffer=new StringBuilder();
				while ( (line=in.readLine()) != null ) {
					buffer.append(line).append('\n');
				}
				
				return(buffer);
			} catch (IOException e) {
				// A missing asset or a read failure gives an empty message instead of an error.
				return("");
			} finally {
				closeStream(in);
			}
		}
		
		/**
		 * Close failures are ignored so they cannot hide the returned text.
		 */
		private static void closeStream(Closeable stream) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

}
