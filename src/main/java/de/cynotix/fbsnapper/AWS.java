/*
 * Downloads a file into the app cache on a background AsyncTask while the calling thread waits for
 * the result. loadImageFromUrl checks connectivity through InternetConnection, starts AwsService
 * with the URL and blocks on get() until doInBackground returns the cache path or null. The task
 * first sends a form PUT to the URL, then fetches the same URL and copies its body to pmbfile.png
 * in the cache directory, replacing any earlier copy.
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AWS {

    private static final String TAG = "AWS";
    Context context;
    InternetConnection icd;

    public AWS(Context context) {
        this.context = context;
        this.icd = new InternetConnection(context);
    }

    /**
     * Returns null when icd reports no connection, when the wait is interrupted or when the task
     * ends with an ExecutionException; otherwise it returns whatever doInBackground returned.
     * Because get() blocks, calling this on the main thread stalls that thread for the whole PUT
     * and download.
     */
    public String loadImageFromUrl(String url) {
        if (this.icd.isConnectingToInternet()) {
            AwsService aws = new AwsService();
            aws.execute(url, url);
            try {
                return aws.get();
            } catch (InterruptedException e) {
                return null;
            } catch (ExecutionException e2) {
            }
        }
        return null;
    }

    /**
     * String URLs go in, progress percentages come out as Strings and the result is the cache path
     * as a String.
     */
    private class AwsService extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * urlfiles[0] is the URL and urlfiles[1] is sent as form field "req"; loadImageFromUrl
         * hands it the URL as both. A failure on the way runs the catch below and returns null.
         */
        protected String doInBackground(String... urlfiles) {
            Log.i(AWS.TAG, "doInBackground() I");
            try {
                URL url = new URL(urlfiles[0]);
                Log.i(AWS.TAG, "doInBackground() II " + urlfiles[0]);
                HttpClient httpclient = new DefaultHttpClient();
                // The PUT response is discarded. The download below starts only after execute has
                // returned.
                HttpPut httpPut = new HttpPut(urlfiles[0]);
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("req", urlfiles[1]));
                httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                httpclient.execute(httpPut);
                // The content length read here only feeds the progress figure; the bytes
                // themselves come from the second stream that url.openStream() opens.
                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                Log.i(AWS.TAG, "doInBackground() III " + lengthOfFile);
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(AWS.this.context.getCacheDir().toString() + "/pmbfile.png");
                Log.i(AWS.TAG, "FileOutputStream " + AWS.this.context.getCacheDir().toString() + "/pmbfile.png");
                // The loop copies up to 1024 bytes per read until read returns -1. At that point
                // the file is flushed and closed and its path is returned.
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        output.flush();
                        output.close();
                        input.close();
                        return AWS.this.context.getCacheDir().toString() + "/pmbfile.png";
                    }
                    total += count;
                    // The value is percent done as text: 512 of 2048 bytes gives 100*512/2048 =
                    // 25, sent as "25". total is a long, so 100*total stays clear of int overflow
                    // for large files.
                    publishProgress("" + (int) ((100 * total) / lengthOfFile));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Log.i(AWS.TAG, e.getMessage());
                return null;
            }
        }

        protected void onProgressUpdate(String... progress) {
        }

        protected void onPostExecute(String file_url) {
        }
    }
}
