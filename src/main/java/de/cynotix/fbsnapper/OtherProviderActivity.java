/*
 * Web screen that enables JavaScript and loads the HTTP_URL extra followed directly by the
 * HTTP_LINK extra. With no extras at all it loads an empty string.
 */
package de.cynotix.fbsnapper;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the other provider's search: HTTP_URL followed by HTTP_LINK.
 */
public class OtherProviderActivity extends Activity {

	private static final String TAG = "OtherProviderActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other);

		WebView webview = (WebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		webview.setWebViewClient(new WebViewClient());

		Bundle b = getIntent().getExtras();
		String url = (b != null) ? b.getString("HTTP_URL") + b.getString("HTTP_LINK") : "";
		Log.i(TAG, "loadUrl: " + url);
		webview.loadUrl(url);
	}
}
