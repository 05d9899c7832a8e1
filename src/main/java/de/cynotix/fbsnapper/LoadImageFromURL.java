/*
 * Downloads an image from a URL into the app cache as pmbfile.png and returns that file's path.
 * loadImageFromUrl checks connectivity through InternetConnection, starts a DownloadImage task and
 * blocks on its get(), so the caller waits for the whole transfer. Every download overwrites the
 * same cache file.
 */
package de.cynotix.fbsnapper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

public class LoadImageFromURL {

	private static final String TAG = "LoadImageFromURL";
	Context context;
	InternetConnection icd; 

	public LoadImageFromURL(Context context) {
		this.context = context;
		icd = new InternetConnection(context);
		}

	public String loadImageFromUrl(String uri) {

		// The result is null when there is no connection, when waiting is interrupted or when the
		// task fails.
		if (icd.isConnectingToInternet()) {
			DownloadImage dimg = new DownloadImage();			
			dimg.execute(uri);
			try {
				// null when the download failed
				return dimg.get();
			} catch (InterruptedException  | ExecutionException e) {
				
			}
		}
		return null;

	}

	private class DownloadImage extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... urlfiles) {
			Log.i(TAG, "doInBackground() I");
			int count;

			try {
				URL url = new URL(urlfiles[0]);
				Log.i(TAG, "doInBackground() II " + urlfiles[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar
				int lengthOfFile;
				// getContentLength returns -1 when the server sends no length.
				lengthOfFile = connection.getContentLength();
				Log.i(TAG, "doInBackground() III " + lengthOfFile);

				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// Output stream
				OutputStream output = new FileOutputStream(context
						.getCacheDir().toString()
						+ "/pmbfile.png");
				Log.i(TAG, "FileOutputStream "
						+ context.getCacheDir().toString() + "/pmbfile.png");

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					// Progress is total*100/length: 2048 of 8192 bytes gives 25. A length of -1
					// yields negative values, and a length of 0 throws ArithmeticException, which
					// the catch turns into a null result.
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress("" + (int) ((total * 100) / lengthOfFile));

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				Log.i(TAG, e.getMessage());
				return null;
			}
			return context.getCacheDir().toString() + "/pmbfile.png";
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String file_url) {

		}

	}

}
