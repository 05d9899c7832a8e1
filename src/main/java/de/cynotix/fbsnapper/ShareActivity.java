/*
 * Full-screen activity that shows a background image with a row of icon buttons over it. Each
 * layout pass (window focus change or configuration change) cancels the previous
 * DecodeInBackGround task, loads and fits the background, places the icons for the orientation and
 * starts a new task on the stored image path. Most button clicks hand off to another activity or
 * dialog and then finish. The gallery button goes through ImageChooserManager: its result comes
 * back via onActivityResult to onImageChosen, which stores the picked path in Preferences and
 * restarts this activity so the next layout pass loads it.
 */
package de.cynotix.fbsnapper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

/**
 * Hauptaktivität. 
 * Auswahl der angezeigten Symbole: Löschen, Galerie, Kamera, Cruncher und Share
 * Steuerung des Hintergrundbildes ist hier implementiert  
 */
public class ShareActivity extends Activity implements OnClickListener, ImageChooserListener {

	public static final int NOTIFICATION_BAT = 1;
	public static final int MINLEVEL = 35;
	public static final int MAXLEVEL = 75;
	public static final int VIBTIME = 500;
	
	/**
	 * Static, so shared by all instances: the unscaled pixel size of the last background decoded
	 * from a file, set by getivBMP and read through getBmpHeight/getBmpWidth; zero until a file
	 * has been decoded.
	 */
	private static int bmpHeight = 0;
	private static int bmpWidth = 0;
	private static final String TAG = "ShareActivity";
	private ImageView iv_background;
	private ImageView btnDelete;
	private ImageView btnExit;
	private ImageView btnGallery;
	private ImageView btnKamera;
	private ImageView btnCruncher;
	private ImageView btnShareApp;
	/**
	 * Public static, reassigned on every onCreate, so it refers to the checkbox of the most
	 * recently created instance; onWindowFocusChanged reads its state.
	 */
	public static CheckBox chkb =  null;
	private Context context = null;
	/**
	 * The task started by the latest setBitMapIcons call; it is cancelled before every new layout
	 * pass, on destroy and before a restart with a new image.
	 */
	private DecodeInBackGround backGroundScan = null; 
	private ImageChooserManager imageChooserManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		Log.i(TAG,"onCreate Start");
		context = this;
			
		// If Persistence.compare rejects this package name the activity ends before any view is
		// inflated, so no later code here runs for it.
		if (!Persistence.compare(context,this.getPackageName())) {
			finish();
			return;
		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_share);
        // Setting Callback
        imageChooserManager = new ImageChooserManager(this, 291);
        // Chosen images are delivered to onImageChosen; onActivityResult forwards matching results
        // to this manager.
        imageChooserManager.setImageChooserListener(this);

		// These views are only looked up here, so setBitMapIcons depends on onCreate having
		// completed.
		btnExit = (ImageView) findViewById(R.id.BTNExit);
		btnDelete = (ImageView) findViewById(R.id.BTNDelete);
		btnGallery = (ImageView) findViewById(R.id.BTNGallery);
		btnKamera = (ImageView) findViewById(R.id.BTNKamera);
		btnCruncher = (ImageView) findViewById(R.id.BTNCruncher);
		btnShareApp = (ImageView) findViewById(R.id.BTNShare);
		chkb = (CheckBox) findViewById(R.id.chBisActivated);
	
		 Log.i(TAG,"onCreate End");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG,"onConfigurationChanged");

		// Cancelling first keeps at most one background task running, since setBitMapIcons always
		// starts a fresh one.
		if (backGroundScan!=null) {
			Log.i(TAG,"cancel backGroundScan (1)");
			backGroundScan.cancel(true);
		}
		int orientation = getResources().getConfiguration().orientation;
		setBitMapIcons(orientation);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"onResume");
  		Utils.showNotification(this, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"onDestroy");
		if (backGroundScan!=null) {
			Log.i(TAG,"cancel backGroundScan (2)");
			backGroundScan.cancel(true);
		}
  		Utils.showNotification(this, null); 

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG,"onPause");
		
		
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
		Log.i(TAG,"onWindowFocusChanged("+hasFocus+")");
		// Runs on both gaining and losing focus, and each call rebuilds the icons and restarts the
		// scan.
		if (backGroundScan!=null) {
			Log.i(TAG,"cancel backGroundScan (3)");
			backGroundScan.cancel(true);
		}
		int orientation = Utils.getScreenOrientation(this);

		setBitMapIcons(orientation); 
		
		// With the checkbox unchecked, the activity deletes the Persistence file and closes as
		// soon as it gains focus; onDestroy then cancels the scan just started above.
		if (hasFocus && !chkb.isChecked()) {
			Log.i(TAG,"onWindowFocusChanged (finsih)");
			Persistence.deleteFile(context);
			finish();
		}
    }
	
  
	@Override 
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.BTNBackGround :
			Log.i(TAG,"BTNBackGround pressed");  
			finish();
			break;
		case R.id.BTNDelete :
			Log.i(TAG,"BTNDelete pressed");
			// A null intent from Utils.getDeleteIntent is skipped, but the activity still
			// finishes.
			Intent iDelete = Utils.getDeleteIntent(context);
			if (iDelete!=null) {
				startActivity(iDelete);
			}
			finish();
			
			break;
		case R.id.BTNExit :
			Log.i(TAG,"BTNExit pressed");
			// The only button branch that keeps the activity open; the dialog decides what
			// follows.
			Utils.displayCancelDialog(this);
			break;
		case R.id.chBisActivated :
			Log.i(TAG,"chBisActivated pressed"); 
			break;
		case R.id.BTNGallery :
			Log.i(TAG,"BTNGallery pressed");
			
			try {
				// Any exception from choose is printed and the activity stays as it is.
				imageChooserManager.choose();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			break;
		case R.id.BTNKamera :
			Log.i(TAG,"BTNKamera pressed");
			finish(); 
			break;
		case R.id.BTNCruncher :
			Log.i(TAG,"BTNCruncher pressed");
			Log.i(TAG,"backGroundScan startActivity");
			// Uses the task started by the latest layout pass.
			backGroundScan.startActivity();
			finish();
	
			break;
		case R.id.BTNShare :
			Log.i(TAG,"BTNShare pressed");
			Intent waIntent = new Intent(context,Messenger.class);
			if (waIntent!=null) {
				startActivity(waIntent); 
			}
			finish();
			break;
		}

	}
	
	// setzte Icons (werden je nach Orientation skaliert)
	private void setBitMapIcons(int orientation) {
		// The display size is read first; in landscape, width and height are then taken swapped
		// from Utils, and those values size the share icon and the paddings.
		Log.i(TAG,"setBitMapIcons");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float height = metrics.heightPixels;
		float width = metrics.widthPixels;
		Bitmap ivbmp = null;
		// pruefe auf Verfügbarkeit des vorherigen Backgrounds dann nutze den, ansonsten den Default
		String bitmapName = Preferences.read(this,Preferences.PREFERENCE_LAST_BITMAP); 
		
		// An empty stored name selects the bundled drawable; a file that cannot be decoded
		// finishes the activity before any icon is set up or a new scan is started.
		if (bitmapName.equals("")) {
			// keine Voreinstellung, nutze Default Background
			ivbmp = BitmapFactory.decodeResource(getResources(),R.drawable.ic_kamera);  
		} else {
			ivbmp = getivBMP(this,bitmapName);
			if (ivbmp==null) {
				finish();
				return;
			}
		}
		switch(orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			width = Utils.getHeight(this);
			height = Utils.getWidth(this);
			break;
		}

		iv_background = (ImageView) findViewById(R.id.BTNBackGround);
		iv_background.setClickable(true);
		iv_background.setImageBitmap(ivbmp);
		
		btnExit.setClickable(true);
		btnDelete.setClickable(true);
		btnGallery.setClickable(true);
		btnKamera.setClickable(true);

		Bitmap sharebmp = null;
		
		// With an empty packageName resource the bundled share icon is scaled to a square of
		// width/7, e.g. width 1080 gives 154 px. Otherwise the icon is taken from that package
		// through Utils.
		if (getString(R.string.packageName).equals("")) {
				sharebmp = BitmapFactory.decodeResource (getResources(), R.drawable.ic_share);
				sharebmp = Bitmap.createScaledBitmap(sharebmp, (int) (width/7.0f), (int) (width/7.0f), true);
		} else {
				sharebmp = Utils.getBitmapFromPackageName(this.context, getString(R.string.packageName));
		}
		
		btnShareApp.setClickable(true);
		btnShareApp.setImageBitmap(sharebmp); 
 
		// Paddings space the icons by the gap between width/5 and width/7. For width 1080 that is
		// 216 - 154 = 62, so gallery gets 62, kamera and cruncher 82, and delete 10. Orientations
		// other than portrait and landscape keep the paddings they had.
		switch(orientation){
		case Configuration.ORIENTATION_PORTRAIT:
			btnDelete.setPadding(10, 0, 0, 0);
			btnGallery.setPadding((int) (width/5.0f) - (int) (width/7.0f), 0, 0, 0);
			btnKamera.setPadding((int) (width/5.0f) + 20 - (int) (width/7.0f), 0, 0, 0);
			btnCruncher.setPadding((int) (width/5.0f) + 20 - (int) (width/7.0f), 0, 0, 0);

			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			btnShareApp.setPadding(0, 0, 20, 0);
			btnCruncher.setPadding(0, 0, 20, (int) (width/5.0f) + 30 - (int) (width/7.0f));
			btnKamera.setPadding(0, 0, 20, (int) (width/5.0f) + 20 - (int) (width/7.0f));
			btnGallery.setPadding(0, 0, 20, (int) (width/5.0f) - (int) (width/7.0f));
			btnDelete.setPadding(0, 0, 20, 10);
			break;
		} 	
		 
		//  Hintergrundscan wird ausgeführt
		backGroundScan=new DecodeInBackGround(context,btnCruncher);
		// The scan receives the same stored name that chose the background, parsed as a Uri.
		backGroundScan.execute(Uri.parse(bitmapName));
	
	}
	
	/**
	 * Starts BootService and refreshes the notification before closing.
	 */
	public void finishIt (View view) {
		Intent bootService = new Intent(this,BootService.class);
		startService(bootService);
		Utils.showNotification(this,null); 
		finish();  
	}
	
	/**
	 * Cancels the notification with the given id, e.g. NOTIFICATION_BAT.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(notifyId);
	}

	//Ausgewähltes Bild speichern und neu laden
	@Override
	public void onImageChosen(final ChosenImage image) {
		Log.i(TAG,"onImageChosen-1 ("+image.getFilePathOriginal()+")");
		// startActivity and finish are done on the UI thread, whatever thread delivered the
		// callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (image != null) {
					String fileName = image.getFilePathOriginal();
					if (backGroundScan!=null) {
						Log.i(TAG,"cancel backGroundScan (5)");
						backGroundScan.cancel(true);
					}
					// Saved before the restart so the new instance's setBitMapIcons reads this
					// path.
					Preferences.save(context,fileName,Preferences.PREFERENCE_LAST_BITMAP);
					Intent i = new Intent(context,ShareActivity.class);
					startActivity(i);
					finish();
					Log.i(TAG,"onImageChosen-2 ("+fileName+")");
				}
			}
		});
	}
	
	@Override
	public void onError(String reason) {
		
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		Log.i(TAG,"onActivityResult ("+resultCode+")");
		// Only successful results with one of the two request codes reach the manager; a cancelled
		// pick changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 291 || requestCode == 294) {
				imageChooserManager.submit(requestCode, data);
			}
		}
	}	
	
	//skalliert Hintergrundbild auf Bildschirm
	private static  Bitmap getivBMP(Activity activity, String bitmapName) {
		// A bounds-only decode fills outWidth/outHeight without allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bitmapName, options);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float height = metrics.heightPixels;
		float width = metrics.widthPixels;
		int srcHeight = options.outHeight;
		int srcWidth = options.outWidth; 
		bmpHeight = srcHeight;
		bmpWidth = srcWidth;
		// Subsampling by a power of two keeps the real decode near screen size before exact
		// scaling.
		options.inSampleSize = calculateInSampleSize(options, (int)width,(int) height);
		options.inJustDecodeBounds=false;
		int orientation = 0;
 
		// A portrait image on a landscape screen turns by -90 degrees, a landscape image on a
		// portrait screen by 90.
		if ((srcHeight > srcWidth) && (height < width)) {
				orientation = -90;
		} else if ((srcHeight < srcWidth) && (height > width)) {
				orientation = 90;
		}
		
		// The smaller ratio fits the whole image. For a 1080x1920 screen and a 3000x4000 image,
		// 0.36 < 0.48 gives 1080x1440.
		float scaleHeight = height / srcHeight; 
		float scaleWidth = width / srcWidth;
		float scale = 0;
		if (scaleHeight < scaleWidth) {
			scale = scaleHeight;
		} else {
			scale = scaleWidth;
		}
		
		Bitmap ivbmp = null;
		
		Matrix matrix = new Matrix();
		try {
			ivbmp = BitmapFactory.decodeFile(bitmapName, options);
			if (ivbmp == null) {
				return null;
			}
			ivbmp = Bitmap.createScaledBitmap(ivbmp, (int) (srcWidth*scale), (int) (srcHeight*scale), true);
			// After rotating, the fit is recomputed on the rotated size. A 4000x3000 image on
			// 1080x1920 scales by 0.27 to 1080x810, rotates to 810x1080, then scales by 1.333 to
			// 1080x1440.
			if (orientation!=0) {
				matrix.postRotate(orientation);
				ivbmp = Bitmap.createBitmap(ivbmp, 0, 0, ivbmp.getWidth(), ivbmp.getHeight(), matrix, true);
				scaleHeight = height / ivbmp.getHeight(); 
				scaleWidth = width / ivbmp.getWidth();
				if (scaleHeight < scaleWidth) {
					scale = scaleHeight;
				} else {
					scale = scaleWidth;
				}
				ivbmp = Bitmap.createScaledBitmap(ivbmp,(int) (ivbmp.getWidth()*scale), (int) (ivbmp.getHeight()*scale), true);
			}
		} 
		catch (OutOfMemoryError  e) {
			// Kampf mit dem Speicher
		
		}
		// After an OutOfMemoryError this is the bitmap from the last step that completed, or null
		// if the decode itself failed.
		return ivbmp;
	}
	
	// get correct SampesSize
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
	    // Doubles the factor while both halved dimensions divided by it still exceed the request.
	    // For 8000x6000 against 1080x1920 the halves are 3000 and 4000: factor 1 passes, 2 fails
	    // on 1500 < 1920, so 2 is returned. 4000x3000 returns 1.
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2; 
	        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}
	
	/**
	 * Original height of the last decoded background file.
	 */
	public static int getBmpHeight() {
		return bmpHeight;
	}
	
	public static int getBmpWidth() {
		return bmpWidth;
	}
	
	class activityIntent {
		Intent callIntent = null;
	}
	
}
