/*
 * Shows the URL passed as the "HTTP_URL" extra in a WebView with JavaScript on. If a page fails to
 * load, it is replaced by a built-in HTML notice and a toast. The URL is reloaded on every
 * onResume, and the activity finishes whenever its window loses focus. The button opens
 * OtherProviderActivity with a fixed search URL and the "HTTP_LINK" value received here, then
 * closes this one.
 */
package de.cynotix.fbsnapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

/**
 * Web Aktivität
 * Zeigt die übergebene URL im WebView an; bei einem Ladefehler
 * wird eine Hinweisseite angezeigt
 */

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends Activity { 
	
	/**
	 * Received link, passed on unchanged when the button is pressed.
	 */
	private String link = "";
	private String mime = "text/html";
	private static final String TAG = "WebActivity";
	private String encoding = "utf-8";
	private Button otherButton;
	private String url = "";
	private WebView webview;
	 
	/**
	 * Called when the activity is first created.
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		// The button is wired before the WebView is configured; its handler only reads link at
		// click time.
		addButtonListener();

	    final Activity activity = this;
	   
	    webview = (WebView) findViewById(R.id.webView); 
		webview.getSettings().setJavaScriptEnabled(true);
	    webview.setWebChromeClient(new WebChromeClient() {
	    	public void onProgressChanged(WebView view, int progress) {
	    		// WebView reports 0 to 100; Activity.setProgress expects 0 to 10000, hence the
	    		// factor 100.
	    		activity.setProgress(progress * 100); 
	    	}
        });
	    webview.setWebViewClient(new WebViewClient() {
	    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    		// The failing page is swapped for getHtml's text using the field's MIME type and
	    		// encoding, and the error description is shown in a toast.
	    		view.loadDataWithBaseURL(null, getHtml(), mime, encoding, null);
	    		Toast.makeText(activity, "Sorry! " + description, Toast.LENGTH_SHORT).show();
	    	}
        });  
	    // Without extras, url and link keep their initial values; a missing key makes getString
	    // return null.
	    Bundle b = getIntent().getExtras();
	    if (b!=null) {
	    	url = b.getString("HTTP_URL"); 
	    	link = b.getString("HTTP_LINK"); 
	    }
	    
	    webview.getSettings().setJavaScriptEnabled(true);
	    webview.getSettings().setLoadWithOverviewMode(false);
	    webview.getSettings().setUseWideViewPort(true);
	    webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    webview.setScrollbarFadingEnabled(true);
	}

	
	String getHtml(){
		// The viewport meta tag takes its height and width from Utils and sets an initial scale of
		// 0.50.
		return "<html><head><title>Oooobs</title><meta name=\"viewport\" " +
			"content=\"height="+Utils.getHeight(this)+", width="+Utils.getWidth(this)+", initial-scale=0.50 \" />"+
        "</head><body><h3><br>Sorry,</h3><br><br>"+
		"<body" +
         "style='color: #000000; background-color: #000000"+
        "'>leider hast du im Moment kein Internet<br><br>Stelle einfach " +
        "eine Internetverbindung her und versuch das Ganze nochmal!"+
         "<br>" +
         "<br>\"</body></html>";
	}

	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"onResume");  
		// Loading here rather than in onCreate reloads the page each time the activity returns to
		// the foreground.
		webview.loadUrl(url);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG,"onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"onDestroy");
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any loss of focus, including a dialog or the notification shade, closes the activity.
        if (!hasFocus) 
        	finish();
	}
	
	public void addButtonListener() {

		otherButton = (Button) findViewById(R.id.otherButton);
		
		otherButton.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
			  
				if (v.getId() == R.id.otherButton) {
			    	
			    }
		 
			    otherButton = (Button) findViewById(R.id.otherButton);
			    // The search URL goes under "HTTP_URL" and the received link under "HTTP_LINK",
			    // the same keys this activity reads.
			    Intent i = new Intent(getApplicationContext(),OtherProviderActivity.class);
			    
			    String URL_reference = "https://www.google.de/?gws_rd=ssl#q=";  

			    i.putExtra("HTTP_URL", URL_reference);
				i.putExtra("HTTP_LINK", link);
	    		startActivity(i);
	    		finish();
			}
 
		});
	}
}
