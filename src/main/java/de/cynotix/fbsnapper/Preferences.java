/*
 * Stores and reads single strings in SharedPreferences, where an entry normally sits in a
 * preferences file named after its own key. save writes through commit and then reads the value
 * back through read, so callers get the stored, trimmed string rather than their own argument. In
 * both methods the number of varargs decides which file and key are used. PREFERENCE_LAST_BITMAP
 * is the default file and key when no name is given.
 */
package de.cynotix.fbsnapper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    public static final String PREFERENCE_LAST_CRUNCH_RESULT = "PREFERENCE_LAST_CRUNCH_RESULT";
    /**
     * Serves as both the preferences file name and the key, so save with one argument and read
     * with no name both use this entry.
     */
    public static final String PREFERENCE_LAST_BITMAP = "last.bitmap";
    public static final String PREF_QRFILE = "PREF_QRFILE";
    public static final String PREF_GALLERY = "PREF_GALLERY";
    public static final String PREF_MESSENGER = "PREF_MESSENGER";
    public static final String PREF_APP = "PREF_ACTIVE_APP";

    /**
     * theString[0] is the value, and theString[1], when present, is both the file name and the
     * key. Any other argument count writes nothing and returns null. Example: save(c, " a.jpg ",
     * PREFERENCE_LAST_BITMAP) stores " a.jpg " and returns "a.jpg".
     */
    public static String save(Context c, String... theString) {
        String sReturn = null;

        /* WRITE default file */
        if ((theString != null) && (theString.length == 1)) {
            SharedPreferences pref = c.getApplicationContext().getSharedPreferences(PREFERENCE_LAST_BITMAP,
                    Activity.MODE_PRIVATE);
            // commit writes synchronously, so the read on the next line sees the new value.
            pref.edit().putString(PREFERENCE_LAST_BITMAP, theString[0]).commit();
            sReturn = Preferences.read(c, PREFERENCE_LAST_BITMAP);
        } else if ((theString != null) && (theString.length == 2) && (theString[1].equals(PREF_APP) == false)) {
            SharedPreferences pref = c.getApplicationContext().getSharedPreferences(theString[1],
                    Activity.MODE_PRIVATE);
            pref.edit().putString(theString[1], theString[0]).commit();
            sReturn = Preferences.read(c, theString[1]);
        } else if ((theString != null) && (theString.length == 2) && (theString[1].equals(PREF_APP) == true)) {
            SharedPreferences pref = c.getApplicationContext().getSharedPreferences(theString[1],
                    Activity.MODE_PRIVATE);
            pref.edit().putString(theString[1], theString[0]).commit();
            sReturn = Preferences.read(c, theString[1]);
        }

        return sReturn;
    }


    /**
     * No arguments read the default entry, one argument reads that key from the file of the same
     * name, two read key strings[0] from file strings[1], and more than two return null. A missing
     * key gives "" through the default value.
     */
    public static String read(Context c, String... strings) {
        String sReturn = null;

        if ((strings == null) || ((strings != null) && (strings.length == 0))) {
            final SharedPreferences sPrefs = c.getApplicationContext().getSharedPreferences(PREFERENCE_LAST_BITMAP,
                    Activity.MODE_PRIVATE);
            return sPrefs.getString(PREFERENCE_LAST_BITMAP, "").trim();
        } else if ((strings != null) && (strings.length == 1)) {
            final SharedPreferences sPrefs = c.getApplicationContext().getSharedPreferences(strings[0],
                    Activity.MODE_PRIVATE);
            sReturn = sPrefs.getString(strings[0], "").trim();
        } else if ((strings != null) && (strings.length == 2)) {
            final SharedPreferences sPrefs = c.getApplicationContext().getSharedPreferences(strings[1],
                    Activity.MODE_PRIVATE);
            sReturn = sPrefs.getString(strings[0], "").trim();
        }

        return sReturn;
    }

}
