package de.cynotix.fbsnapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Utils
  {//begin class Utils
    private final static String TAG = "Utils";
    public static final String SILENT_ACTION = "KEEP_SILENT";
    public static final int ELEMENT_TITLE = 0;
    public static final int ELEMENT_TEXT = 1;
    public static final int ELEMENT_BITMAP = 2;
    public static final int SELECT_SINGLE_PICTURE = 1;
    /**
     * One fixed id means each notification from showNotification replaces the previous one instead
     * of stacking.
     */
    private static final int NOTIFICATION_NOT_ID = 913201;

    public static boolean getActive(Context aty)
      {//begin method getActive
        return Persistence.compare(aty, aty.getPackageName());
      }//end method getActive

    public static void setActive(Context aty, String from)
      {//begin method setActive
        Persistence.write(from, aty);
      }//end method setActive

    /**
     * Copy the from stream to the to stream
     *
     * @param pIS Stream source
     * @param pOS Stream target
     */
    public static void CopyStream(InputStream pIS, OutputStream pOS)
      {//begin method CopyStream
        int nRead;
        try
          {//begin try
            byte[] b = new byte[1024];
            while ((nRead = pIS.read(b, 0, 1024)) != -1)
              {//begin while loop
                pOS.write(b, 0, nRead);
              }//end while loop
          }//end try
        catch (Exception pException)
          {//begin catch exception
            throw new RuntimeException(pException);
          }//end catch exception

      }//end method CopyStream

    /**
     * Compute difference between angle A and B
     *
     * @param A The angle A in degrees
     * @param B The angle B in degrees
     * @return The different between angle A and B in degrees
     */
    public static float AngleDifference(float A, float B)
      {//begin method AngleDifference
        // Java's % keeps the sign of the dividend, so (A - B) % 360 lies in (-360, 360); adding
        // 540 makes it positive before the second %. The result is in [-180, 180). For A = 10 and
        // B = 350: -340 + 540 = 200, 200 % 360 = 200, minus 180 gives 20. Swapping the arguments
        // gives -20.
        return (((((A - B) % 360) + 540) % 360) - 180);
      }//end method AngleDifference

    /**
     * Vibration is off by default and is shared by the whole process until setVibrate changes it.
     */
    static boolean isVibrate = false;


    public static void setVibrate(boolean onoff)
      {//begin method setVibrate
        Utils.isVibrate = onoff;
      }//end method setVibrate

    /**
     * Does nothing unless isVibrate is set. millis is the pulse length in ms and times the repeat
     * count. The sleep equals the pulse, so pulses run back to back and the calling thread blocks
     * about millis * times ms, for example 200 and 3 give about 600 ms. An interrupt is ignored
     * and the loop continues.
     */
    public static void vibrate(Context from, int millis, int times)
      {//begin method vibrate
        if (isVibrate)
          {//begin if condition
            Vibrator v = (Vibrator) from.getSystemService(Context.VIBRATOR_SERVICE);
            while (times-- > 0)
              {//begin while loop
                v.vibrate(millis);
                try
                  {//begin try
                    Thread.sleep(millis);
                  }//end try
                catch (InterruptedException pException)
                  {//begin catch exception
                  }//end catch exception
              }//end while loop
          }//end if condition
      }//end method vibrate

    public static void showNotification(Context context, String... msg)
      {//begin method showNotification
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification of this app is cleared first, so calling with no messages just
        // removes them all.
        mNotificationManager.cancelAll();
        if (msg == null || msg.length == 0)
          return;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        Notification.Builder mBuilder = new Notification.Builder(context).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setUsesChronometer(false).setContentIntent(contentIntent);
        // Exactly two strings mean title and text with the launcher icon. Any other count is read
        // as title, text and image path: msg[ELEMENT_TEXT] is not shown in that branch, and
        // msg[ELEMENT_BITMAP] must exist and name a decodable image file.
        if (msg.length == 2)
          {//begin if condition
            mBuilder.setContentText(msg[ELEMENT_TEXT]);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentTitle(msg[ELEMENT_TITLE]);
          }//end if condition
        else
          {//begin if condition
            mBuilder.setSmallIcon(R.drawable.ic_kamera);
            int width = BitmapFactory.decodeFile(msg[ELEMENT_BITMAP]).getWidth();
            int height = BitmapFactory.decodeFile(msg[ELEMENT_BITMAP]).getHeight();
            int widthTmp = (int) (width / context.getResources().getDimension(android.R.dimen.notification_large_icon_width));
            int heightTmp = (int) (height / context.getResources().getDimension(android.R.dimen.notification_large_icon_width));
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The sample size is the larger of the two shrink ratios, so the decoded image is
            // reduced by the bigger factor. For a 2000x1500 photo and a 64 px icon width, the
            // ratios are 31 and 23, giving 31. The decoder treats values below 1 as 1 and rounds
            // down to a power of two.
            opts.inSampleSize = widthTmp > heightTmp ? widthTmp : heightTmp;
            try
              {//begin try
                Matrix rotationMatrix = new Matrix();
                // The matrix stays identity whether the image is landscape or portrait; only a log
                // line differs.
                if (width > height)
                  {//begin if condition
                    Log.i(TAG, "not Rotate 90");
                  }//end if condition
                // This crops the top-left icon-sized region of the sampled bitmap, using an
                // identity matrix. createBitmap throws if that region is larger than the sampled
                // bitmap. The catch below then falls back to the whole sampled bitmap as the large
                // icon.
                Bitmap rotateBitmap = Bitmap.createBitmap(BitmapFactory.decodeFile(msg[ELEMENT_BITMAP], opts), 0, 0, (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width), (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height), rotationMatrix, true);

                mBuilder.setLargeIcon(rotateBitmap);
                mBuilder.setContentTitle(msg[ELEMENT_TITLE]);
              }//end try
            catch (Exception pException)
              {//begin catch exception
                Log.i(TAG, "e: " + pException.getLocalizedMessage());
                try
                  {//begin try
                    mBuilder.setLargeIcon(BitmapFactory.decodeFile(msg[ELEMENT_BITMAP], opts));
                    mBuilder.setContentTitle(msg[ELEMENT_TITLE]);

                  }//end try
                catch (Exception e)
                  {//begin catch exception
                    Log.i(TAG, "ex: " + e.getLocalizedMessage());
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_kamera);
                  }//end catch exception
              }//end catch exception


            // The image path is parsed as a Uri both for the share stream extra and for choosing
            // the default messenger icon.
            Uri photoUri = Uri.parse(msg[ELEMENT_BITMAP]);
            Log.i(TAG, "Filepath: " + Uri.parse(msg[ELEMENT_BITMAP]));
            Intent galleryIntent = getGalleryIntent(context);
            if (galleryIntent != null)
              {//begin if condition
                // All PendingIntents here use request code 0 and flags 0. They stay distinct
                // because each wraps an Intent for a different component.
                PendingIntent gIntent = PendingIntent.getActivity(context, 0, galleryIntent, 0);
                // A blank label leaves the action button identified by its icon only.
                mBuilder.addAction(R.drawable.ic_gallery, " ", gIntent);
              }//end if condition
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.getItOn));
            Intent defMessenger = getDefMessengerIntent(context);
            if (defMessenger != null)
              {//begin if condition
                PendingIntent msgIntent = PendingIntent.getActivity(context, 0, defMessenger, 0);
                mBuilder.addAction(DefMessenger.getDefaultIcon(context, photoUri.toString()), " ", msgIntent);
              }//end if condition
            else
              {//begin if condition
                Intent delIntent = getDeleteIntent(context);
                if (delIntent != null)
                  {//begin if condition
                    PendingIntent pDelIntent = PendingIntent.getActivity(context, 0, delIntent, 0);
                    mBuilder.addAction(R.drawable.ic_trash, " ", pDelIntent);
                  }//end if condition
              }//end if condition
            Intent messengerIntent = getMessengerIntent(context);
            if (messengerIntent != null)
              {//begin if condition
                PendingIntent sendIntent = PendingIntent.getActivity(context, 0, messengerIntent, 0);
                mBuilder.addAction(R.drawable.ic_share, " ", sendIntent);
              }//end if condition
            else
              {//begin if condition
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent,
                // so the share action carries the current photo Uri rather than an earlier one.
                PendingIntent sendIntent = PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(R.drawable.ic_share, " ", sendIntent);
              }//end if condition
          }//end if condition
        Notification notification = mBuilder.build();
        mNotificationManager.notify(NOTIFICATION_NOT_ID, notification);
      }//end method showNotification

    public static Intent getGallery(Context aty)
      {//begin method getGallery
        Intent gallery;
        try
          {//begin try
            PackageManager packman = aty.getPackageManager();

            // The MIME type is derived from the extension of the stored "last.bitmap" path. For
            // example, a path ending in ".png" gives "png" and then "image/png".
            String extension = MimeTypeMap.getFileExtensionFromUrl(Preferences.read(aty, Preferences.PREFERENCE_LAST_BITMAP));
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Log.i(TAG, "Extension:" + extension);
            Log.i(TAG, "MimeType:" + mimetype);

            Intent testIntent = new Intent(Intent.ACTION_VIEW, null);
            testIntent.setType(mimetype);
            List<ResolveInfo> list = packman.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Candidates are picked in order: a viewer whose resolvePackageName contains
            // "gallery3d", then any containing "gallery", then the first installed package
            // containing "gallery". Entries with a null resolvePackageName are never chosen in the
            // first two passes.
            if (list != null)
              {//begin if condition
                // a gallery3d viewer is preferred over any other gallery
                for (ResolveInfo r : list)
                  {//begin for each
                    if (r.resolvePackageName != null && r.resolvePackageName.contains("gallery3d"))
                      {//begin if condition
                        Log.i(TAG, "gallery3d used!");
                        gallery = new Intent(Intent.ACTION_VIEW);
                        gallery.setPackage(r.resolvePackageName);
                        gallery.setDataAndType(Uri.parse(Preferences.read(aty, Preferences.PREFERENCE_LAST_BITMAP)), mimetype);
                        // setAction replaces the ACTION_VIEW given to the constructor, so the
                        // returned intent carries ACTION_GET_CONTENT.
                        gallery.setAction(Intent.ACTION_GET_CONTENT);
                        return gallery;
                      }//end if condition
                  }//end for each

                for (ResolveInfo r : list)
                  {//begin for each
                    if (r.resolvePackageName != null)
                      {//begin if condition
                        if (r.resolvePackageName.contains("gallery"))
                          {//begin if condition
                            Log.i(TAG, "Gallery:" + r.resolvePackageName);
                            gallery = new Intent(Intent.ACTION_VIEW);

                            gallery.setDataAndType(Uri.parse(Preferences.read(aty, Preferences.PREFERENCE_LAST_BITMAP)), mimetype);
                            gallery.setAction(Intent.ACTION_GET_CONTENT);
                            gallery.setPackage(r.resolvePackageName);
                            return gallery;
                          }//end if condition
                      }//end if condition
                    else
                      {//begin else condition
                        Log.i(TAG, "resolvePackageName == null");
                      }//end else condition
                  }//end for each

                String intentPackage = listPackages(aty, "gallery");
                Log.i(TAG, "Standard-Gallery used!(" + intentPackage + ")");
                gallery = new Intent(Intent.ACTION_VIEW);
                if (intentPackage != null)
                  gallery.setPackage(intentPackage);

                gallery.setType(mimetype);
                // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-Activity context.
                gallery.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return gallery;
              }//end if condition
            else
              {//begin else condition
                Log.i(TAG, "Gallery e(1):");
              }//end else condition
          }//end try
        catch (Exception pException)
          {//begin catch exception
            Log.i(TAG, "Gallery e(2):" + pException.getMessage());
          }//end catch exception
        // null is returned when the query yields null or any step throws.
        return null;

      }//end method getGallery

    /**
     * Returns true as soon as the background deletion thread starts, not when the image is
     * actually removed. The thread's outcome is only logged.
     */
    public static boolean deleteViaContentProvider(Context aty)
      {//begin method deleteViaContentProvider
        boolean ok = false;
        Uri delUri = Uri.parse(Preferences.read(aty, Preferences.PREFERENCE_LAST_BITMAP));
        if (delUri != null)
          {//begin if condition
            // removes the image from the media store in the background
            class deleter extends Thread
              {//begin class deleter
                private File delUri;
                private Context context;

                public deleter(Context context, String delUri)
                  {//begin constructor deleter
                    this.delUri = new File(delUri);
                    this.context = context;
                  }//end constructor deleter

                @Override
                public void run()
                  {//begin method run
                    String[] projection = {MediaStore.Images.Media._ID};
                    // Passing the path as a selection argument keeps characters in the path from
                    // being read as SQL.
                    String selection = MediaStore.Images.Media.DATA + " = ?";
                    String[] selectionArgs = {delUri.getAbsolutePath()};
                    Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver contentResolver = context.getContentResolver();
                    Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                    if (c != null && c.moveToFirst())
                      {//begin if condition
                        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        contentResolver.delete(deleteUri, null, null);
                      }//end if condition
                    else
                      {//begin else condition
                        Log.i(TAG, "Cant delete!");
                      }//end else condition
                    // The cursor is closed whether or not a row was found.
                    if (c != null)
                      c.close();
                  }//end method run
              }//end class deleter

            ok = true;
            new deleter(aty, delUri.toString()).start();

          }//end if condition
        return ok;
      }//end method deleteViaContentProvider

    public static Intent getGalleryIntent(Context context)
      {//begin method getGalleryIntent
        return new Intent(context.getApplicationContext(), Gallery.class);
      }//end method getGalleryIntent

    public static Intent getDeleteIntent(Context context)
      {//begin method getDeleteIntent
        return new Intent(context.getApplicationContext(), Delete.class);
      }//end method getDeleteIntent

    private static Intent getMessengerIntent(Context context)
      {//begin method getMessengerIntent
        return new Intent(context.getApplicationContext(), Messenger.class);
      }//end method getMessengerIntent

    private static Intent getDefMessengerIntent(Context context)
      {//begin method getDefMessengerIntent
        return new Intent(context.getApplicationContext(), DefMessenger.class);
      }//end method getDefMessengerIntent

    /**
     * Returns the name of the first installed package, in PackageManager order, whose name
     * contains filter as a case-sensitive substring. Returns null if none matches. Every package
     * visited is logged.
     */
    public static String listPackages(Context aty, String filter)
      {//begin method listPackages
        final PackageManager pm = aty.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        String rv = null;
        for (ApplicationInfo packageInfo : packages)
          {//begin for each
            if (packageInfo.packageName == null || !packageInfo.packageName.contains(filter))
              {//begin if condition
                Log.i("APP-Info", "App: " + packageInfo.name + " Package: " + packageInfo.packageName);
                try
                  {//begin try
                    PackageInfo pInfo = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
                    String[] sPermissions = pInfo.requestedPermissions;
                    if (sPermissions != null)
                      {//begin if condition
                        for (int i = 0; i < sPermissions.length; i++)
                          {//begin for loop
                          }//end for loop
                      }//end if condition
                  }//end try
                catch (PackageManager.NameNotFoundException pException)
                  {//begin catch exception
                    Log.i("APP-Info", "Error");
                  }//end catch exception
              }//end if condition
            else
              {//begin else condition

                Log.i("APP-Info", "App: " + packageInfo.name + " Package: " + packageInfo.packageName);
                Log.i("APP-Info", "Label: " + packageInfo.loadLabel(pm));
                Log.i("APP-Info", "Installed package :" + packageInfo.packageName);
                Log.i("APP-Info", "Source dir : " + packageInfo.sourceDir);
                Log.i("APP-Info", "Launch Activity :" + pm.getLaunchIntentForPackage(packageInfo.packageName));
                Log.i("APP-Info", "Launch Icon :" + packageInfo.icon);
                rv = packageInfo.packageName;
                break;
              }//end else condition
          }//end for each
        return rv;
      }//end method listPackages

    /**
     * Fallback order: the first ACTION_IMAGE_CAPTURE handler as a launcher intent,
     * getDefaultKamera, then fixed camera packages, then capture handlers again. getDefaultKamera
     * always returns null, so the chain always continues past it.
     */
    public static Intent findKamera(Context aty)
      {//begin method findKamera
        PackageManager packman = aty.getPackageManager();
        Intent kamIntent = getBestKamera(aty);
        if (kamIntent == null)
          {//begin if condition
            kamIntent = getDefaultKamera(aty);
            if (kamIntent == null)
              {//begin if condition
                if (isPackageExists(aty, "com.android.camera"))
                  {//begin if condition
                    kamIntent = new Intent();
                    kamIntent.setPackage("com.android.camera");
                    kamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  }//end if condition
                else if (isPackageExists(aty, "com.google.android.camera"))
                  {//begin else if condition
                    kamIntent = new Intent();
                    kamIntent.setPackage("com.google.android.camera");
                    kamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  }//end else if condition
                //Cyanogen
                else if (isPackageExists(aty, "com.cyngn.cameranext"))
                  {//begin else if condition
                    kamIntent = new Intent();
                    kamIntent.setPackage("com.cyngn.cameranext");
                    kamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  }//end else if condition
                else
                  {//begin else condition
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    List<ResolveInfo> list = packman.queryIntentActivities(intent, 0);
                    if (list.size() > 0)
                      {//begin if condition
                        for (ResolveInfo res : list)
                          {//begin for each
                            Log.i("Camera Application Package Name and Activity Name", res.activityInfo.packageName + " " + res.activityInfo.name);
                            String pack = res.activityInfo.packageName;
                            if (pack != null)
                              {//begin if condition
                                kamIntent = new Intent();
                                kamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                kamIntent = kamIntent.setPackage(pack);
                                break;
                              }//end if condition
                          }//end for each
                      }//end if condition
                    else
                      {//begin else condition
                        Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ComponentName component = intent2.resolveActivity(packman);
                        String pack = component != null ? component.getPackageName() : null;
                        if (pack != null)
                          {//begin if condition
                            kamIntent = new Intent();
                            // Unlike the other branches, this intent carries no
                            // FLAG_ACTIVITY_NEW_TASK.
                            kamIntent = kamIntent.setPackage(pack);
                          }//end if condition
                      }//end else condition
                  }//end else condition
              }//end if condition
          }//end if condition
        return kamIntent;
      }//end method findKamera

    public static boolean isAvailable(Context ctx, Intent intent)
      {//begin method isAvailable
        final PackageManager packageManager = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, as implicit
        // startActivity does.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
      }//end method isAvailable

    /**
     * Returns the application icon, not the activity icon, of the first resolving activity.
     * Returns null if nothing resolves.
     */
    public static Bitmap getBestBitmapFromIntent(Context context, Intent intent)
      {//begin method getBestBitmapFromIntent
        Bitmap icon = null;
        PackageManager pm = context.getPackageManager();
        if (pm != null)
          {//begin if condition
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            if (activities != null && !activities.isEmpty())
              {//begin if condition
                Drawable drawableIcon = activities.get(0).activityInfo.applicationInfo.loadIcon(pm);
                icon = drawableToBitmap(drawableIcon);
              }//end if condition
          }//end if condition

        return icon;
      }//end method getBestBitmapFromIntent

    public static Bitmap getBitmapFromPackageName(Context context, String pc)
      {//begin method getBitmapFromPackageName

        Bitmap icon = null;
        PackageManager pm = context.getApplicationContext().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/png");

        List<ResolveInfo> l = pm.queryIntentActivities(sendIntent, 0);
        for (ResolveInfo resolveInfo : l)
          {//begin for each
            // Only share targets whose package starts with the packageName string resource are
            // considered. The first one's activity icon is used.
            if (resolveInfo.activityInfo.packageName.startsWith(context.getString(R.string.packageName)))
              {//begin if condition
                Drawable drawableIcon = resolveInfo.activityInfo.loadIcon(pm);

                icon = drawableToBitmap(drawableIcon);
                break;
              }//end if condition
          }//end for each
        return icon;
      }//end method getBitmapFromPackageName

    /**
     * Same icon lookup as getBestBitmapFromIntent, for a bare action with no data or type.
     */
    public static Bitmap getBestBitmapFromAction(Context context, String action)
      {//begin method getBestBitmapFromAction
        Bitmap icon = null;
        final Intent i = new Intent();
        i.setAction(action);
        PackageManager pm = context.getPackageManager();
        if (pm != null)
          {//begin if condition
            List<ResolveInfo> activities = pm.queryIntentActivities(i, 0);
            if (activities != null && !activities.isEmpty())
              {//begin if condition
                Drawable drawableIcon = activities.get(0).activityInfo.applicationInfo.loadIcon(pm);
                icon = drawableToBitmap(drawableIcon);
              }//end if condition
          }//end if condition
        return icon;
      }//end method getBestBitmapFromAction

    /**
     * This one is an instance method, so a Utils object is needed to call it.
     */
    public Intent getBestIntentFromAction(Context context, String action)
      {//begin method getBestIntentFromAction
        Intent intentret = null;
        final Intent i = new Intent();
        i.setAction(action);
        PackageManager pm = context.getPackageManager();
        if (pm != null)
          {//begin if condition
            List<ResolveInfo> activities = pm.queryIntentActivities(i, 0);
            if (activities != null && !activities.isEmpty())
              {//begin if condition
                intentret = new Intent();
                intentret.setAction(Intent.ACTION_MAIN);
                intentret.addCategory(Intent.CATEGORY_LAUNCHER);
                intentret.setComponent(new ComponentName(activities.get(0).activityInfo.packageName, activities.get(0).activityInfo.name));
              }//end if condition
          }//end if condition
        return intentret;
      }//end method getBestIntentFromAction

    /**
     * Takes the first activity answering ACTION_IMAGE_CAPTURE and builds an explicit MAIN/LAUNCHER
     * intent for that component. Returns null when nothing handles capture.
     */
    public static Intent getBestKamera(Context aty)
      {//begin method getBestKamera
        Intent intentret = null;
        final Intent i = new Intent();
        i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager m = aty.getPackageManager();
        if (m != null)
          {//begin if condition
            List<ResolveInfo> activities = m.queryIntentActivities(i, 0);
            if (activities != null && !activities.isEmpty())
              {//begin if condition
                intentret = new Intent();
                intentret.setAction(Intent.ACTION_MAIN);
                intentret.addCategory(Intent.CATEGORY_LAUNCHER);
                intentret.setComponent(new ComponentName(activities.get(0).activityInfo.packageName, activities.get(0).activityInfo.name));
              }//end if condition
          }//end if condition
        return intentret;
      }//end method getBestKamera

    public static Intent getDefaultKamera(Context aty)
      {//begin method getDefaultKamera
        return null;
      }//end method getDefaultKamera

    /**
     * Exact, case-sensitive package name match over installed applications. Every name visited is
     * logged.
     */
    public static boolean isPackageExists(Context context, String aktuellesPackage)
      {//begin method isPackageExists
        boolean vorhanden = false;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages)
          {//begin for each
            String packageName = packageInfo.packageName;
            Log.i(TAG, "packageName:" + packageName);
            if (packageName.equals(aktuellesPackage))
              {//begin if condition
                vorhanden = true;
                break;
              }//end if condition
          }//end for each
        return vorhanden;
      }//end method isPackageExists

    /**
     * Same check as isPackageExists, but over installed packages.
     */
    public static boolean isApplicationExists(Context context, String aktuellesPackage)
      {//begin method isApplicationExists
        boolean vorhanden = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages)
          {//begin for each
            String packageName = packageInfo.packageName;
            Log.i(TAG, "packageName:" + packageName);
            if (packageName.equals(aktuellesPackage))
              {//begin if condition
                vorhanden = true;
                break;
              }//end if condition
          }//end for each
        return vorhanden;
      }//end method isApplicationExists

    /**
     * A BitmapDrawable yields its own bitmap, not a copy, so callers must not recycle it while the
     * drawable is in use. Other drawables are drawn at their intrinsic size, which must be
     * positive, or createBitmap throws.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
      {//begin method drawableToBitmap
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable)
          {//begin if condition
            bitmap = ((BitmapDrawable) drawable).getBitmap();
          }//end if condition
        else
          {//begin else condition
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
          }//end else condition
        return bitmap;
      }//end method drawableToBitmap

    /**
     * The dialog cannot be dismissed without choosing a button. Both buttons update the static
     * ShareActivity.chkb, which must already exist.
     */
    public static void displayCancelDialog(final Activity aty)
      {//begin method displayCancelDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(aty);
        builder.setTitle(aty.getString(R.string.app_name));
        builder.setMessage(aty.getString(R.string.shouldcancel));
        builder.setCancelable(false);
        builder.setPositiveButton(aty.getString(R.string.okay), new DialogInterface.OnClickListener()
          {//begin new DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int id)
              {//begin method onClick
                setActive(aty, aty.getPackageName());
                ShareActivity.chkb.setChecked(true);
                dialog.cancel();
              }//end method onClick

          });//end new DialogInterface.OnClickListener
        builder.setNegativeButton(aty.getString(R.string.refuse), new DialogInterface.OnClickListener()
          {//begin new DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int id)
              {//begin method onClick
                setActive(aty, "NOTHING");
                ShareActivity.chkb.setChecked(false);
                dialog.cancel();
              }//end method onClick
          });//end new DialogInterface.OnClickListener
        builder.create();
        builder.show();

      }//end method displayCancelDialog

    /**
     * Reads the first back-facing camera, which must not be held by another client, since it is
     * opened here and released before returning. Without one, 0 is returned.
     */
    public static int getKameraOrientation()
      {//begin method getKameraOrientation
        Camera myCamera = null;
        int numberOfCameras = Camera.getNumberOfCameras();
        int cameraRotationOffset = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++)
          {//begin for loop
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
              {//begin if condition
                myCamera = Camera.open(i);
                cameraRotationOffset = cameraInfo.orientation;
                break;
              }//end if condition
          }//end for loop
        if (myCamera != null)
          myCamera.release();
        return cameraRotationOffset;
      }//end method getKameraOrientation

    /**
     * Each row is {width, height} of one supported picture size of the first back-facing camera.
     * The camera is opened and must be free. Without one, null is returned.
     */
    public static int[][] getKameraPicSize()
      {//begin method getKameraPicSize
        Camera myCamera = null;
        int[][] kameraPicSize = null;
        int numberOfCameras = Camera.getNumberOfCameras();
        long pixels = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++)
          {//begin for loop
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
              {//begin if condition
                myCamera = Camera.open(i);
                Camera.Parameters p = myCamera.getParameters();
                kameraPicSize = new int[p.getSupportedPictureSizes().size()][2];
                for (int j = 0; j < p.getSupportedPictureSizes().size(); j++)
                  {//begin for loop
                    kameraPicSize[j][0] = p.getSupportedPictureSizes().get(j).width;
                    kameraPicSize[j][1] = p.getSupportedPictureSizes().get(j).height;
                    long temppixel = p.getSupportedPictureSizes().get(j).width * p.getSupportedPictureSizes().get(j).height;
                    if (temppixel > pixels)
                      pixels = temppixel;
                  }//end for loop
                break;
              }//end if condition
          }//end for loop
        if (myCamera != null)
          myCamera.release();
        return kameraPicSize;
      }//end method getKameraPicSize


    public static int getScreenOrientation(Activity aty)
      {//begin method getScreenOrientation
        // A square display counts as landscape, since only a strictly smaller width gives
        // portrait.
        int orientation = Configuration.ORIENTATION_LANDSCAPE;
        if (getWidth(aty) < getHeight(aty))
          {//begin if condition
            orientation = Configuration.ORIENTATION_PORTRAIT;
          }//end if condition
        else
          {//begin else condition
            orientation = Configuration.ORIENTATION_LANDSCAPE;
          }//end else condition
        return orientation;
      }//end method getScreenOrientation


    /**
     * Returns the clockwise degrees to rotate the camera image so it matches the current display
     * rotation.
     */
    public static int getCameraOrientation(Activity activity, int cameraId)
      {//begin method getCameraOrientation
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // A rotation value outside the four Surface constants leaves degrees at 0.
        switch (rotation)
          {//begin switch
            case Surface.ROTATION_0:
              degrees = 0;
              break;
            case Surface.ROTATION_90:
              degrees = 90;
              break;
            case Surface.ROTATION_180:
              degrees = 180;
              break;
            case Surface.ROTATION_270:
              degrees = 270;
              break;
          }//end switch

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
          {//begin if condition
            // For the front camera, sensor orientation and display rotation are added, then
            // mirrored. With orientation 270 and degrees 90, (270 + 90) % 360 = 0 and (360 - 0) %
            // 360 = 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
          }//end if condition
        else
          {//begin else condition
            // back-facing
            result = (info.orientation - degrees + 360) % 360;
          }//end else condition
        return result;
      }//end method getCameraOrientation

    public static int getHeight(Activity aty)
      {//begin method getHeight
        int result = 0;
        DisplayMetrics dm = new DisplayMetrics();
        aty.getWindowManager().getDefaultDisplay().getMetrics(dm);
        result = dm.heightPixels;
        return result;
      }//end method getHeight

    public static int getWidth(Activity aty)
      {//begin method getWidth
        int result = 0;
        DisplayMetrics dm = new DisplayMetrics();
        aty.getWindowManager().getDefaultDisplay().getMetrics(dm);
        result = dm.widthPixels;
        return result;
      }//end method getWidth

  }//end class Utils
