/*
 * Log.i is a no-op; Log.e writes at info level with an "Error : " tag prefix.
 */
package de.cynotix.fbsnapper;

public class Log {

	public static void i(String tag, String text) {
	}

	public static void e(String tag, String text) {
		tag = "Error : " + tag;
		android.util.Log.i(tag, text);
	}

}
