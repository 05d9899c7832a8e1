/*
 * Records uncaught exceptions and then hands them on to the handler that was the default when this
 * object was built. uncaughtException renders the stack trace to a string and names it after the
 * time of day. It writes the trace under localPath and posts it to url, each only when that field
 * is non-null, then always calls the earlier handler. The POST runs on an AsyncTask and sends the
 * form fields filename and stacktrace.
 */
package de.cynotix.fbsnapper;

import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CustomExceptionHandler";
    /**
     * This is whichever handler was the default at construction time. A handler installed between
     * constructing and installing this one is bypassed.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    private String localPath;
    private String url;

    /**
     * Posts vals[1] as filename and vals[2] as stacktrace to the URL vals[0], and returns whether
     * execute finished without an IOException. Fewer than three values throw
     * ArrayIndexOutOfBoundsException.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, Boolean> {
        protected Boolean doInBackground(String... vals) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(vals[0]);
            List<NameValuePair> nvps = new ArrayList<>();
            nvps.add(new BasicNameValuePair("filename", vals[1]));
            nvps.add(new BasicNameValuePair("stacktrace", vals[2]));
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                httpClient.execute(httpPost);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Either argument may be null, which turns off that output through the null checks in
     * uncaughtException.
     */
    public CustomExceptionHandler(String localPath, String url) {
        this.localPath = localPath;
        this.url = url;
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Log.i(TAG, "Contructor call");
    }

    public void uncaughtException(Thread t, Throwable e) {
        Log.i(TAG, "uncaughtException");
        String timestamp = currentTimeStamp();
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        // Example: a crash at 14:05:09 gives "02-05-09.stacktrace" because hh is the 12-hour
        // clock, so crashes at the same second twelve hours apart share a name.
        String filename = timestamp + ".stacktrace";
        if (this.localPath != null) {
            Log.i(TAG, "writeToFile: " + filename + ", " + stacktrace);
            writeToFile(stacktrace, filename);
        }
        if (this.url != null) {
            Log.i(TAG, "sendToServer: " + filename + ", " + stacktrace);
            sendToServer(stacktrace, filename);
        }
        // The chained handler runs last. By then the upload has only been queued on its task, not
        // finished.
        this.defaultUEH.uncaughtException(t, e);
    }

    private void writeToFile(String stacktrace, String filename) {
        try {
            // FileWriter opened without append replaces an existing file of the same name.
            BufferedWriter bos = new BufferedWriter(new FileWriter(this.localPath + "/" + filename));
            bos.write(stacktrace);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendToServer(String stacktrace, String filename) {
        sendInBackground(stacktrace, filename);
    }

    /**
     * Builds the same form POST as DownloadFilesTask inside an anonymous AsyncTask, passing url,
     * filename and stacktrace as its three params. Anything other than exactly three values
     * returns false before any network use.
     */
    void sendInBackground(String stacktrace, String filename) {
        new AsyncTask<String, Integer, Boolean>() {
            protected Boolean doInBackground(String... vals) {
                if (vals == null || vals.length != 3) {
                    return false;
                }
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(vals[0]);
                List<NameValuePair> nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("filename", vals[1]));
                nvps.add(new BasicNameValuePair("stacktrace", vals[2]));
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                    httpClient.execute(httpPost);
                    // true means only that execute returned without an IOException, whatever
                    // status the server answered.
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }.execute(this.url, filename, stacktrace);
    }

    /**
     * Gives the time of day only, as hh-mm-ss in 12-hour form with no date or AM/PM marker.
     * Locale.GERMAN keeps the formatting the same whatever the device locale is.
     */
    public static String currentTimeStamp() {
        Date d = new Date();
        return new SimpleDateFormat("hh-mm-ss", Locale.GERMAN).format(d);
    }
}
