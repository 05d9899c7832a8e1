/*
 * Robolectric tests of ShareActivity's buttons and of the activities, service, notification and
 * preferences they lead to. Before each test the media store is registered, the app is switched on
 * and a grey PNG is stored as the last image, so ShareActivity opens on it. clicked presses one
 * button, checks that the screen closed and returns the start it caused.
 */
package de.cynotix.fbsnapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pick, delete, share, gallery, switch off and on, keep watching, notification. */
@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest {

    private String image;

    @Before
    public void activeWithImage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Fixtures.active(true);
        image = Fixtures.png("last.png", null, null);
        // This stored path is the image ShareActivity loads.
        Preferences.save(Fixtures.app(), image, Preferences.PREFERENCE_LAST_BITMAP);
    }

    private static ShareActivity share() {
        return Fixtures.start(ShareActivity.class, new Intent(Fixtures.app(), ShareActivity.class));
    }

    private static Intent clicked(int id) {
        // Each call starts a new screen, so tests can press several buttons independently.
        ShareActivity share = share();
        share.findViewById(id).performClick();
        assertTrue(share.isFinishing());
        return Fixtures.nextStarted();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Fixtures.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void galleryButtonPicksAnotherImage() throws Exception {
        ShareActivity share = share();
        share.findViewById(R.id.BTNGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
        // The gallery button asks for a result with request code 291 and any image type.
        assertEquals(291, pick.requestCode);
        assertEquals("image/*", pick.intent.getType());

        String picked = Fixtures.png("picked.png", null, null);
        // Returns a file Uri as the pick. Afterwards the stored file must hold the same bytes as
        // the picked one, and the screen must be opened again.
        shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        shadowOf(Looper.getMainLooper()).idle();

        String chosen = Preferences.read(Fixtures.app(), Preferences.PREFERENCE_LAST_BITMAP);
        assertArrayEquals(Files.readAllBytes(new File(picked).toPath()), Files.readAllBytes(new File(chosen).toPath()));
        assertEquals(ShareActivity.class.getName(), Fixtures.nextStarted().getComponent().getClassName());
    }

    @Test
    public void deleteButtonRemovesTheImageFromTheMediaStore() throws Exception {
        // other.png gets id 1 and the last image gets id 2, so the delete has to pick the right
        // row.
        MediaStoreProvider.add(Fixtures.png("other.png", null, null));
        MediaStoreProvider.add(image);
        Intent delete = clicked(R.id.BTNDelete);
        assertEquals(Delete.class.getName(), delete.getComponent().getClassName());

        assertTrue(Robolectric.buildActivity(Delete.class, delete).create().get().isFinishing());
        // Waits until row 2 is blank in case the removal completes later. Row 1 must stay.
        assertTrue(Fixtures.await(() -> MediaStoreProvider.paths.get(1) == null));
        assertNotNull(MediaStoreProvider.paths.get(0));
    }

    @Test
    public void shareButtonAndDefaultMessengerShareTheImage() {
        Intent messenger = clicked(R.id.BTNShare);
        assertEquals(Messenger.class.getName(), messenger.getComponent().getClassName());
        for (Class<? extends Messenger> type : new Class[] {Messenger.class, DefMessenger.class}) {
            // Both classes build the same send intent from the stored image: a file Uri plus a
            // fixed subject and text.
            assertTrue(Robolectric.buildActivity(type, messenger).create().get().isFinishing());
            Intent send = Fixtures.nextStarted();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(Uri.parse("file://" + image), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals("A photo", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("Scanned and shared with Snapper", send.getStringExtra(Intent.EXTRA_TEXT));
        }

        // A BitmapImage extra takes the place of the stored image.
        Robolectric.buildActivity(Messenger.class, new Intent().putExtra("BitmapImage", "/other.png")).create();
        assertEquals(Uri.parse("file:///other.png"), Fixtures.nextStarted().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void galleryOpensTheStoredViewerOrToastsWhenItCannot() {
        // A stored viewer package gets a GET_CONTENT intent aimed at it.
        Preferences.save(Fixtures.app(), "com.example.viewer", Preferences.PREF_GALLERY);
        Robolectric.buildActivity(Gallery.class).create();
        Intent open = Fixtures.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());
        assertEquals("com.example.viewer", open.getPackage());

        // With activity checks on, starting an unresolvable intent throws, and Gallery then shows
        // a toast and finishes.
        shadowOf(Fixtures.app()).checkActivities(true);
        assertTrue(Robolectric.buildActivity(Gallery.class).create().get().isFinishing());
        assertEquals("No gallery found", ShadowToast.getTextOfLatestToast());

        // with no viewer to open, the image is shared instead
        Preferences.save(Fixtures.app(), "", Preferences.PREF_GALLERY);
        Robolectric.buildActivity(Gallery.class).create();
        Intent send = Fixtures.nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Here the stream is the plain path parsed as a Uri, not the file Uri that Messenger
        // sends.
        assertEquals(Uri.parse(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static Intent chosenGallery() {
        // Emptying the stored choice makes Gallery choose again, and the assertion below checks
        // that its choice was saved.
        Preferences.save(Fixtures.app(), "", Preferences.PREF_GALLERY);
        Robolectric.buildActivity(Gallery.class).create();
        Intent open = Fixtures.nextStarted();
        assertEquals(open.getPackage(), Preferences.read(Fixtures.app(), Preferences.PREF_GALLERY));
        return open;
    }

    @Test
    public void galleryChoiceOrder() {
        // Only an installed package exists, so it is chosen.
        Fixtures.install("org.example.gallerylike");
        assertEquals("org.example.gallerylike", chosenGallery().getPackage());

        // A package that resolves viewing a PNG wins over a package that is merely installed.
        Fixtures.resolves(new Intent(Intent.ACTION_VIEW).setType("image/png"), "com.example.gallery");
        assertEquals("com.example.gallery", chosenGallery().getPackage());

        // gallery3d wins over the other resolvers and also receives the image as the intent's
        // data.
        Fixtures.resolves(new Intent(Intent.ACTION_VIEW).setType("image/png"), "com.android.gallery3d");
        Intent gallery3d = chosenGallery();
        assertEquals("com.android.gallery3d", gallery3d.getPackage());
        assertEquals(Uri.parse(image), gallery3d.getData());
    }

    private static void exitDialog(ShareActivity share, int button) {
        // Presses exit, then the dialog button, then idles so the posted work runs.
        share.findViewById(R.id.BTNExit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitDialogOkKeepsActiveRefuseAndSilentSwitchOff() throws Exception {
        ShareActivity share = share();
        ((CheckBox) share.findViewById(R.id.chBisActivated)).setChecked(false);
        exitDialog(share, AlertDialog.BUTTON_POSITIVE);
        assertTrue(Utils.getActive(share));
        assertTrue(((CheckBox) share.findViewById(R.id.chBisActivated)).isChecked());

        // Refusing writes NOTHING and unchecks the box.
        exitDialog(share, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("NOTHING", Persistence.getValue(share));
        assertFalse(((CheckBox) share.findViewById(R.id.chBisActivated)).isChecked());

        // Regaining focus while off closes the screen and changes the stored value to "-".
        share.onWindowFocusChanged(true);
        assertTrue(share.isFinishing());
        assertEquals("-", Persistence.getValue(share));
        // A new photo now opens nothing.
        new QRCruncherReceiver().onReceive(Fixtures.app(), new Intent("android.hardware.action.NEW_PICTURE", MediaStoreProvider.add("/new.png")));
        assertNull(Fixtures.nextStarted());

        Fixtures.active(true);
        // The silent action broadcast switches an active app off again.
        Fixtures.app().sendBroadcast(new Intent(Utils.SILENT_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NOTHING", Persistence.getValue(share));
    }

    @Test
    public void keepWatchingStartsBootServiceAndCloses() {
        // A notification is shown first so the test can see the button clear it.
        Utils.showNotification(Fixtures.app(), "title", "text");
        ShareActivity share = share();
        share.findViewById(R.id.tvdummy).performClick();
        assertTrue(share.isFinishing());
        assertEquals(BootService.class.getName(), shadowOf(Fixtures.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        Persistence.write("", Fixtures.app());
        // With an empty value, BootService writes the package name and so turns the app on.
        Robolectric.buildService(BootService.class).create().startCommand(0, 1);
        assertEquals(Fixtures.app().getPackageName(), Persistence.getValue(Fixtures.app()));

        Persistence.write("NOTHING", Fixtures.app());
        // With NOTHING stored, the app stays off.
        Robolectric.buildService(BootService.class).create().startCommand(0, 1);
        assertEquals("NOTHING", Persistence.getValue(Fixtures.app()));
    }

    @Test
    public void notificationShowsImageAndActions() {
        Utils.showNotification(Fixtures.app(), "title", "text", image);
        Notification notification = shadowOf(notifications()).getNotification(913201);
        assertNotNull(notification.getLargeIcon());
        // Three actions in order: gallery, default messenger and share. Tapping the notification
        // itself opens MainActivity.
        assertEquals(3, notification.actions.length);
        assertEquals(R.drawable.ic_gallery, notification.actions[0].icon);
        assertEquals(R.drawable.fb_share, notification.actions[1].icon);
        assertEquals(R.drawable.ic_share, notification.actions[2].icon);
        assertEquals(Gallery.class.getName(), shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(DefMessenger.class.getName(), shadowOf(notification.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Without an image the same id shows the launcher icon and no actions.
        Utils.showNotification(Fixtures.app(), "title", "text");
        notification = shadowOf(notifications()).getNotification(913201);
        assertEquals(R.drawable.ic_launcher, notification.icon);
        assertNull(notification.actions);

        // Called with only a context, it removes the notification.
        Utils.showNotification(Fixtures.app());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void preferencesSafeAndRead() {
        // save trims the value and returns what it stored.
        assertEquals("a", Preferences.save(Fixtures.app(), " a "));
        assertEquals("a", Preferences.read(Fixtures.app()));
        assertEquals("pkg", Preferences.save(Fixtures.app(), "pkg", Preferences.PREF_APP));
        assertEquals("pkg", Preferences.read(Fixtures.app(), Preferences.PREF_APP));
        assertEquals("pkg", Preferences.read(Fixtures.app(), Preferences.PREF_APP, Preferences.PREF_APP));
        // Reading with two different keys gave an empty string here.
        assertEquals("", Preferences.read(Fixtures.app(), Preferences.PREF_APP, Preferences.PREF_GALLERY));
        // save with three strings returns null.
        assertNull(Preferences.save(Fixtures.app(), "a", "b", "c"));
    }
}
