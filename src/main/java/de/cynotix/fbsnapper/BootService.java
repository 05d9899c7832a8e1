/*
 * A started service that, on each start command, vibrates three times one second apart. It then
 * stores the package name through Persistence when Persistence.getValue returns an empty string,
 * and asks not to be recreated. onBind returns null, so it offers no binding interface, and
 * onDestroy cancels all notifications if a NotificationManager is held.
 */
package de.cynotix.fbsnapper;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class BootService extends Service {

    private Context context;
    public final static int NOTIFICATION_NEW_IMAGE = 1;
    private QRCruncherReceiver qrCruncherReceiver;
    private NotificationManager qrNotificationManager;
    private String TAG = "QRC_BootService";

    public void onCreate() {
        super.onCreate();
        this.context = this;
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.qrCruncherReceiver != null) {
            Log.i(this.TAG, "unregisterReceiver");
        }
        if (this.qrNotificationManager != null) {
            this.qrNotificationManager.cancelAll();
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Thread.sleep runs on the thread that calls onStartCommand, which for a Service is the
        // main thread, so the loop holds that thread for at least three seconds.
        for (int n = 0; n < 3; n++) {
            Utils.vibrate(this, 500, 1);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        Log.i(this.TAG, "Boot completed");
        // Writing only when the stored value is empty means a later start keeps a value that is
        // already there.
        if (Persistence.getValue(this.context).equals("")) {
            Persistence.write(getPackageName(), this);
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }
}
