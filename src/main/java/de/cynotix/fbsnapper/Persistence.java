/*
 * Keeps one text value in the file REDSNAPPER.tsk inside a RedSnapper folder under the public DCIM
 * directory, so the value lives outside the app's private storage. write creates the folder when
 * needed and stores the value, setValue and appendValue both hand their value to write, getValue
 * reads the content back, and compare matches it against a given string. deleteFile removes the
 * file. Each of these methods builds the same path on its own, so renaming the folder or file
 * means changing every copy.
 */
package de.cynotix.fbsnapper;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Persistence {
	private static final String TAG = "Persistence";

	/**
	 * Returns true only when the stored content equals value exactly; a null value gives false,
	 * because equals on a non-null string is false for null.
	 */
	public static boolean compare(Context c, String value) {
		String val = getValue(c);
		boolean bResult = false;

		if (val != null)
			bResult = val.equals(value);

		return bResult;
	}

	/**
	 * Returns the file content with its line breaks dropped, or "-" when reading fails. When the
	 * file is missing, opening it throws FileNotFoundException, which is an IOException, so the
	 * caller gets "-".
	 */
	public static String getValue(Context c) {
		String retVal = "-";

		String pathName = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				+ File.separator + "RedSnapper/";

		/* Check whether directory exists */
		File theDirectory = new File(pathName);
		if (!theDirectory.exists()) {
			Log.i(TAG, "!theDirectory.exists() (" + pathName + ")");
			retVal = "";
		}

		/* Build filename */
		String sFileName = "REDSNAPPER.tsk";
		sFileName = pathName + sFileName;

		/* Check whether file exists */
		File theFile = new File(sFileName);
		if (!theFile.exists()) {
			Log.i(TAG, "!theFile.exists()) (" + sFileName + ")");
			retVal = "";
		}

		// Read data
		BufferedReader inBuff = null;
		try {
			StringBuffer outStringBuf = new StringBuffer();
			FileInputStream fIn = new FileInputStream(theFile);
			InputStreamReader isr = new InputStreamReader(fIn);
			inBuff = new BufferedReader(isr);

			String inputLine;
			// readLine strips line terminators and the pieces are joined directly, so a file
			// holding "ab", a newline and "cd" yields "abcd".
			while ((inputLine = inBuff.readLine()) != null)
				outStringBuf.append(inputLine);
			inBuff.close();

			Log.i(TAG, "outStringBuf.toString() (" + outStringBuf.toString()
					+ ")");
			retVal = outStringBuf.toString();
		} catch (IOException e) {
			retVal = "-";
		} finally {
			// This close matters when readLine throws before the close inside the try; after a
			// normal read the reader is already closed, and closing it again has no effect.
			if (inBuff != null) {
				try {
					inBuff.close();
				} catch (IOException e) {
				}
			}
		}

		return retVal;
	}

	/**
	 * Returns write's flag: true once the value is written and flushed, false on an IOException.
	 */
	public static boolean appendValue(String sValue, Context c) {
		Log.i(TAG, "appendValue (" + sValue + ")");
		boolean bResult = write(sValue, c);

		return bResult;
	}

	/**
	 * Replaces the stored value, because write opens the file without append mode and truncates
	 * earlier content.
	 */
	public static boolean setValue(String sValue, Context c) {
		Log.i(TAG, "setValue (" + sValue + ")");
		boolean bResult = write(sValue, c);

		return bResult;
	}

	public static boolean write(String sValue, Context c) {

		OutputStreamWriter osw = null;

		String pathName = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				+ File.separator + "RedSnapper/";

		/* Check whether directory exists */
		File theDirectory = new File(pathName);
		// mkdir creates only the last folder level and its result is not checked; if it fails,
		// opening the file below throws and write returns false.
		if (!theDirectory.exists()) {
			Log.i(TAG, "mkdir (" + pathName + ")");
			theDirectory.mkdir();
		}

		/* Try writing the file */
		try {
			/* Build filename */
			String sFileName = "REDSNAPPER.tsk";
			sFileName = pathName + sFileName;

			/* Create file */
			FileOutputStream fOut = new FileOutputStream(new File(sFileName));
			osw = new OutputStreamWriter(fOut);
			osw.write(sValue);
			osw.flush();
			osw.close();

			Log.i(TAG, "write (" + sFileName + " / " + sValue + ")");

			// ___ Success ___
			return true;
		} catch (IOException e) {
			// ___ Error ___
			return false;
		} finally {
			// This close matters when write or flush threw; after a successful run the writer is
			// already closed.
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/* DeleteFile - Delete file if it exists */
	public static void deleteFile(Context c) {
		String pathName = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				+ File.separator + "RedSnapper/";

		/* Check whether directory exists */
		File theDirectory = new File(pathName);
		if (theDirectory.exists()) {
			/* Build filename */
			String sFileName = "REDSNAPPER.tsk";
			sFileName = pathName + sFileName;

			/* Check whether file exists */
			File theFile = new File(sFileName);
			// When the folder or the file is missing, nothing is deleted and nothing is logged.
			if (theFile.exists()) {
				theFile.delete();
				Log.i(TAG, "File deleted (" + sFileName + ")");
			}
		}
	}
}
