package de.cynotix.fbsnapper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Locale;

public class DecodeInBackGround extends
                AsyncTask<Uri, Void, Result> {

        /**
         * Used as the log tag and as a prefix of the other tags below.
         */
        private static String TAG = DecodeInBackGround.class.getSimpleName();

        /**
         * The context is used to vibrate and start activities; the view is the status icon that
         * this task swaps, shows and makes clickable.
         */
        public DecodeInBackGround(Context context, ImageView view) {
                this.context = context;
                this.view = view;
        }

        Context context;
        ImageView view;
        /**
         * Set only in onPostExecute after a non-null decode, so it stays null while decoding runs
         * and after a failed decode; getResult and startActivity both read it.
         */
        private Result result;

        /**
         * Returns the decoded text through Result.toString, or null until a decode has succeeded.
         */
        public String getResult() {
                return (result != null) ? result.toString() : null;

        }

        public void startActivity() {
                if (result != null) {
                        Log.i(TAG, "result != null");
                        Utils.vibrate(context, 500, 2);

                        view.setVisibility(View.VISIBLE);

                        // QR codes are only logged; the format does not change which branch runs
                        // below.
                        if (result.getBarcodeFormat().equals(
                                        BarcodeFormat.QR_CODE)) {
                                Log.i(TAG + "OR-Code detected", '"' + result.toString()
                                                + '"');
                        }
                        if (result.toString().toLowerCase(Locale.GERMAN)
                                        .contains("http://")) {
                                Log.i(TAG + "INFO URL",
                                                '"'
                                                                + result.toString().substring(
                                                                                result.toString().toLowerCase(Locale.GERMAN).indexOf(
                                                                                                "http://")) + '"');
                                final Intent browserIntent = new Intent(
                                                Intent.ACTION_VIEW, Uri.parse(result
                                                                .toString().substring(
                                                                                result.toString().toLowerCase(Locale.GERMAN).indexOf(
                                                                                                "http://"))));
                                // NEW_TASK lets the start succeed when context is not an Activity.
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(browserIntent);
                        } else {
                                Long val = null;
                                // Long.decode accepts a sign, "0x" or "#" hex and leading-zero
                                // octal. Letters, an empty string or a value beyond the long range
                                // throw, which leaves val null and selects the general search
                                // branch below.
                                try {
                                        val = Long.decode(result.toString());
                                } catch (NumberFormatException ex) {

                                }
                                if (val != null) {
                                        Log.i(TAG + "INFO ISBN-Val:", "\"" + val + "\"" + " value:'"
                                                        + result.toString() + '\'' + " Format: "
                                                        + result.getBarcodeFormat());
                                        // Only text that round-trips unchanged counts as a plain
                                        // number. "12345678" passes, but "0123" decodes as octal
                                        // 83 and "+5" as 5; for those no branch matches and
                                        // nothing is launched.
                                        if (result.toString().equals(val.toString())) {
                                                // Both outcomes of isISBN pass the same search URL
                                                // plus the raw text, and the raw text as a second
                                                // argument, to Cruncher.startWebActivity; the check
                                                // only changes the log message.
                                                if (Cruncher.isISBN(result.toString())) {
                                                        Log.i(TAG + "INFO ISBN", '"' + result.toString() + '"');
                                                        final Intent browserIntent = new Intent(
                                                                        Intent.ACTION_VIEW,
                                                                        Uri.parse("http://www.amazon.de/s/ref=nb_sb_noss?__mk_de_DE=%C3%85M%C3%85%C5%BD%C3%95%C3%91&url=search-alias%3Daps&field-keywords="
                                                                                        + result.toString()));
                                                        browserIntent
                                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        Cruncher.startWebActivity(context,
                                                                        "http://www.amazon.de/s/ref=nb_sb_noss?__mk_de_DE=%C3%85M%C3%85%C5%BD%C3%95%C3%91&url=search-alias%3Daps&field-keywords="
                                                                                        + result.toString(),
                                                                        result.toString());
                                                } else {
                                                        Log.i(TAG + "INFO not ISBN", '"'
                                                                        + result.toString() + '"');
                                                        final Intent browserIntent = new Intent(
                                                                        Intent.ACTION_VIEW,
                                                                        Uri.parse("http://www.amazon.de/s/ref=nb_sb_noss?__mk_de_DE=%C3%85M%C3%85%C5%BD%C3%95%C3%91&url=search-alias%3Daps&field-keywords="
                                                                                        + result.toString()));
                                                        browserIntent
                                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        Cruncher.startWebActivity(context,
                                                                        "http://www.amazon.de/s/ref=nb_sb_noss?__mk_de_DE=%C3%85M%C3%85%C5%BD%C3%95%C3%91&url=search-alias%3Daps&field-keywords="
                                                                                        + result.toString(),
                                                                        result.toString());
                                                }
                                        }
                                } else {
                                        // Text that is not a decodable number reaches here, for
                                        // example a product name or a 20-digit code beyond the
                                        // long range. The raw text is passed with a search base to
                                        // Cruncher.startOtherActivity.
                                        Log.i(TAG, "result = " + result.toString());

                                        String uri = "http://www.amazon.de/s/ref=nb_sb_noss?__mk_de_DE=%C3%85M%C3%85%C5%BD%C3%95%C3%91&url=search-alias%3Daps&field-keywords="
                                                        + result.toString();
                                        Log.i(TAG, "uri = " + Uri.parse(uri));

                                        final Intent browserIntent = new Intent(
                                                        Intent.ACTION_VIEW, Uri.parse(uri));
                                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        Cruncher.startOtherActivity(context,
                                                        "https://www.google.de/?gws_rd=ssl#q=",
                                                        result.toString());
                                }
                        }
                } else {
                        // Nothing has been decoded yet, or the decode failed, so no activity
                        // starts.
                        Log.i(TAG, "result == null");
                }
        }

        @Override
        protected void onPreExecute() {
                super.onPreExecute();

        }

        @Override
        protected Result doInBackground(Uri... uri) {
                // Only uri[0] is decoded. Any exception from Cruncher.decodeAndDisplay, including
                // a missing Uri argument, is caught inside the try and becomes a null result, so
                // onPostExecute shows the failure icon.
                Log.i(TAG + " Info: ", "doInBackground() I");
                Result result = null;
                try {
                        result = Cruncher.decodeAndDisplay(context, uri[0]);
                } catch (Exception e) {
                        Log.i(TAG + "Error: ", e.getMessage());
                        result = null;
                }

                return result;
        }

        protected void onProgressUpdate(Integer... progress) {
                Log.i("onProgressUpdate: ", "" + progress[0]);
        }

        @Override
        protected void onPostExecute(Result result) {
                // On success it vibrates, shows the scan icon and makes the view clickable, so the
                // user can trigger startActivity through it.
                if (result != null) {
                        Utils.vibrate(context, 500, 2);
                        view.setImageResource(R.drawable.ic_qrscan);
                        view.setVisibility(View.VISIBLE);
                        view.setClickable(true);
                        // Only from this point on do getResult and startActivity see the decode.
                        this.result = result;

                        if (result.getBarcodeFormat()
                                        .equals(BarcodeFormat.QR_CODE)) {
                                Log.i("OR-Code detected", '"' + result.toString() + '"');
                        }
                        // The same URL, number and ISBN checks as in startActivity, applied to the
                        // fresh result.
                        if (result.toString().toLowerCase(Locale.GERMAN)
                                        .contains("http://")) {
                                Log.i("INFO URL",
                                                '"'
                                                                + result.toString().substring(
                                                                                result.toString().toLowerCase(Locale.GERMAN).indexOf(
                                                                                                "http://")) + '"');
                                final Intent browserIntent = new Intent(
                                                Intent.ACTION_VIEW, Uri.parse(result
                                                                .toString().substring(
                                                                                result.toString().toLowerCase(Locale.GERMAN).indexOf(
                                                                                                "http://"))));
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                                Long val = null;
                                try {
                                        val = Long.decode(result.toString());
                                } catch (NumberFormatException ex) {

                                }
                                if (val != null) {
                                        Log.i("INFO ISBN-Val:", "\"" + val + "\""
                                                        + " value:'" + result.toString() + '\''
                                                        + " Format: " + result.getBarcodeFormat());
                                        // As in startActivity, "0123" or "+5" fail this round-trip
                                        // test and skip both branches.
                                        if (result.toString().equals(val.toString())) {
                                                if (Cruncher.isISBN(result.toString())) {
                                                        Log.i("INFO ISBN", '"' + result.toString() + '"');
                                                        final Intent browserIntent = new Intent(
                                                                        Intent.ACTION_VIEW,
                                                                        Uri.parse("http://www.amazon.de/s/ref=nb_sb_noss?__mk_de_DE=%C3%85M%C3%85%C5%BD%C3%95%C3%91&url=search-alias%3Daps&field-keywords="
                                                                                        + result.toString()));
                                                        browserIntent
                                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                } else {
                                                        Log.i("INFO not ISBN", '"'
                                                                        + result.toString() + '"');
                                                        final Intent browserIntent = new Intent(
                                                                        Intent.ACTION_VIEW,
                                                                        Uri.parse("http://www.amazon.de/s/ref=nb_sb_noss?__mk_de_DE=%C3%85M%C3%85%C5%BD%C3%95%C3%91&url=search-alias%3Daps&field-keywords="
                                                                                        + result.toString()));
                                                        browserIntent
                                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                }
                                        }
                                }
                        }
                } else {
                        // Failure: the icon is swapped to ic_scanno between hiding and showing the
                        // view, and the view is made unclickable. The result field stays null, so
                        // startActivity would only log.
                        view.setVisibility(View.INVISIBLE);
                        view.setImageResource(R.drawable.ic_scanno);
                        view.setVisibility(View.VISIBLE);
                        view.setClickable(false);
                }
        }

}
