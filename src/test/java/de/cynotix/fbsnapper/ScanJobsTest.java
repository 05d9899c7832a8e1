/*
 * Robolectric tests of how an image reaches ShareActivity and what happens to it there. They cover
 * a NEW_PICTURE broadcast, single and multiple shares through the sender activities, a shared link
 * that is downloaded first, the background code scan and the cruncher button acting on its result.
 * They also cover the two web screens, the ISBN rule, decode failures, the sender's path lookup
 * and the scan result kept per image. Every test starts with an empty media store and an active
 * app.
 */
package de.cynotix.fbsnapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** A new photo, a shared image, the background scan, acting on the code, the web screens. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    /**
     * Expected shop search prefix. The cruncher appends the scanned digits to it.
     */
    private static final String SHOP = "http://www.amazon.de/s/ref=nb_sb_noss?__mk_de_DE=%C3%85M%C3%85%C5%BD%C3%95%C3%91&url=search-alias%3Daps&field-keywords=";

    @Before
    public void mediaStore() {
        // Registering the provider runs its onCreate, which empties the row list left over from an
        // earlier test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Fixtures.active(true);
    }

    private static String opened() {
        Intent next = Fixtures.nextStarted();
        // Explicit intents are reported by short class name and implicit ones by action. The call
        // consumes the start it reports.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
    }

    /**
     * Delivers NEW_PICTURE to the receivers that the manifest's filters resolve: Robolectric
     * registers manifest receivers by action alone, so sendBroadcast drops intents with data.
     */
    private static void newPicture(Uri uri) throws Exception {
        Intent intent = new Intent("android.hardware.action.NEW_PICTURE").setDataAndType(uri, "image/png");
        List<ResolveInfo> receivers = Fixtures.app().getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match the action and data, so a second matching receiver would
        // fail the test.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(Fixtures.app(), intent);
        // Idling afterwards runs anything the receiver posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ShareActivity on the image, once its background scan has ended. */
    private static ShareActivity scanned(String path) throws Exception {
        Preferences.save(Fixtures.app(), path, Preferences.PREFERENCE_LAST_BITMAP);
        ShareActivity share = Fixtures.start(ShareActivity.class, new Intent(Fixtures.app(), ShareActivity.class));
        ImageView cruncher = share.findViewById(R.id.BTNCruncher);
        // The cruncher icon leaving the qrscancode placeholder is how the test knows the
        // background scan has ended.
        assertTrue(Fixtures.await(() -> shadowOf(cruncher.getDrawable()).getCreatedFromResId() != R.drawable.qrscancode));
        return share;
    }

    private static int cruncherIcon(ShareActivity share) {
        return shadowOf(((ImageView) share.findViewById(R.id.BTNCruncher)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newPictureWhileActiveIsStoredAndOpenedOnce() throws Exception {
        String photo = Fixtures.png("photo.png", null, null);
        Uri uri = MediaStoreProvider.add(photo);

        newPicture(uri);
        assertEquals(photo, Preferences.read(Fixtures.app(), Preferences.PREFERENCE_LAST_BITMAP));
        assertEquals(".ShareActivity", opened());

        // Delivering the same Uri again opens nothing, so each photo is handled only once.
        newPicture(uri);
        assertNull(opened());

        // While the app is inactive a new photo is ignored, and the stored path stays the earlier
        // one.
        Fixtures.active(false);
        newPicture(MediaStoreProvider.add(Fixtures.png("other.png", null, null)));
        assertNull(opened());
        assertEquals(photo, Preferences.read(Fixtures.app(), Preferences.PREFERENCE_LAST_BITMAP));
    }

    @Test
    public void sharedImageStreamIsStoredAndOpenedByEachSender() throws Exception {
        // All three sender classes must handle the same stream share alike.
        for (Class<? extends Sender> sender : Arrays.asList(Sender.class, BookSender.class, DocSender.class)) {
            String image = Fixtures.png(sender.getSimpleName() + ".png", null, null);
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
            // The sender finishes right away after handing the image on.
            assertTrue(Robolectric.buildActivity(sender, send).setup().get().isFinishing());
            assertEquals(image, Preferences.read(Fixtures.app(), Preferences.PREFERENCE_LAST_BITMAP));
            assertEquals(".ShareActivity", opened());
        }
    }

    @Test
    public void sharedLinkToPngIsDownloadedFirst() throws Exception {
        ArrayList<String> seen = new ArrayList<>();
        HttpServer server = Fixtures.serve(Fixtures.png("remote.png", BarcodeFormat.QR_CODE, "remote"), seen);
        try {
            // The shared text is a link to a PNG on the loopback server, which the sender
            // downloads before opening the screen.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, Fixtures.url(server, "/remote.png"));
            Robolectric.buildActivity(Sender.class, send).setup();
        } finally {
            // Stopping in finally frees the port even when starting the sender throws.
            server.stop(0);
        }
        // The download lands in a cache file with the fixed name pmbfile.png, and that path
        // becomes the last image.
        String cached = new File(Fixtures.app().getCacheDir(), "pmbfile.png").getAbsolutePath();
        assertEquals(cached, Preferences.read(Fixtures.app(), Preferences.PREFERENCE_LAST_BITMAP));
        // Equal lengths show that the whole served body was written.
        assertEquals(new File(cached).length(), new File(Fixtures.app().getFilesDir(), "remote.png").length());
        assertEquals(".ShareActivity", opened());

        // With no active network the connection check fails, so the sender only finishes and opens
        // nothing.
        shadowOf((ConnectivityManager) Fixtures.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent offline = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://example.org/a.png");
        assertTrue(Robolectric.buildActivity(Sender.class, offline).setup().get().isFinishing());
        assertNull(opened());
    }

    @Test
    public void sharedMultipleMediaImagesOpenTheScreenForEach() throws Exception {
        // Two media store Uris and one file Uri, each of which must yield one ShareActivity start.
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(MediaStoreProvider.add(Fixtures.png("a.png", null, null)),
                MediaStoreProvider.add(Fixtures.png("b.png", null, null)), Uri.fromFile(new File(Fixtures.png("c.png", null, null)))));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Robolectric.buildActivity(Sender.class, send).setup();
        assertEquals(".ShareActivity", opened());
        assertEquals(".ShareActivity", opened());
        assertEquals(".ShareActivity", opened());
        // No fourth start, so no image is opened twice.
        assertNull(opened());
    }

    @Test
    public void shareScreenScansTheStoredImage() throws Exception {
        ShareActivity share = scanned(Fixtures.png("qr.png", BarcodeFormat.QR_CODE, "hello"));
        // A QR code gives the found-code icon.
        assertEquals(R.drawable.ic_qrscan, cruncherIcon(share));
        // the 400x300 image is turned to the portrait screen and fitted to it
        Bitmap background = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.BTNBackGround)).getDrawable()).getBitmap();
        assertEquals(Utils.getWidth(share), background.getWidth());
        // Height is width times 400/300, so a width of 480 gives 640. The delta of 1 absorbs
        // rounding.
        assertEquals(Utils.getWidth(share) * 4 / 3, background.getHeight(), 1);
        // An EAN-13 barcode also counts as found, while the plain grey image gets the no-code
        // icon.
        assertEquals(R.drawable.ic_qrscan, cruncherIcon(scanned(Fixtures.png("ean.png", BarcodeFormat.EAN_13, "9783161484100"))));
        assertEquals(R.drawable.ic_scanno, cruncherIcon(scanned(Fixtures.png("none.png", null, null))));
    }

    @Test
    public void shareScreenWithoutImageShowsCameraAndClosesWhileInactive() throws Exception {
        // With no stored image the screen stays open and shows the camera picture.
        ShareActivity share = Fixtures.start(ShareActivity.class, new Intent(Fixtures.app(), ShareActivity.class));
        assertFalse(share.isFinishing());
        BitmapDrawable background = (BitmapDrawable) ((ImageView) share.findViewById(R.id.BTNBackGround)).getDrawable();
        assertEquals(R.drawable.ic_kamera, shadowOf(background.getBitmap()).getCreatedFromResId());

        // a stored image that was deleted since closes the screen
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Preferences.save(Fixtures.app(), "/deleted.png", Preferences.PREFERENCE_LAST_BITMAP);
        assertTrue(Fixtures.start(ShareActivity.class, new Intent(Fixtures.app(), ShareActivity.class)).isFinishing());

        Fixtures.active(false);
        // While the app is inactive the screen finishes already in onCreate.
        assertTrue(Robolectric.buildActivity(ShareActivity.class).create().get().isFinishing());
    }

    @Test
    public void cruncherActsOnTheCode() throws Exception {
        // The link is cut out of the surrounding text and opened with a view intent.
        scanned(Fixtures.png("link.png", BarcodeFormat.QR_CODE, "see http://example.org/page")).findViewById(R.id.BTNCruncher).performClick();
        Intent view = Fixtures.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/page", view.getDataString());
        scanned(Fixtures.png("upper.png", BarcodeFormat.QR_CODE, "HTTP://EXAMPLE.ORG/")).findViewById(R.id.BTNCruncher).performClick();
        // An upper-case link is passed on unchanged.
        assertEquals("HTTP://EXAMPLE.ORG/", Fixtures.nextStarted().getDataString());

        // One ISBN and one other EAN-13. Both open the shop search with their digits appended.
        for (String digits : new String[] {"9783161484100", "4006381333931"}) {
            scanned(Fixtures.png(digits + ".png", BarcodeFormat.EAN_13, digits)).findViewById(R.id.BTNCruncher).performClick();
            Intent web = Fixtures.nextStarted();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(SHOP + digits, web.getStringExtra("HTTP_URL"));
        }

        // Plain text without a link opens the other provider with its search prefix and the text
        // as the link.
        scanned(Fixtures.png("text.png", BarcodeFormat.QR_CODE, "plain words")).findViewById(R.id.BTNCruncher).performClick();
        Intent other = Fixtures.nextStarted();
        assertEquals(OtherProviderActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("https://www.google.de/?gws_rd=ssl#q=", other.getStringExtra("HTTP_URL"));
        assertEquals("plain words", other.getStringExtra("HTTP_LINK"));
    }

    @Test
    public void webScreensLoadShowNoticeAndHandOn() {
        Intent intent = new Intent(Fixtures.app(), WebActivity.class).putExtra("HTTP_URL", SHOP + "123").putExtra("HTTP_LINK", "123");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertEquals(SHOP + "123", shadowOf(view).getLastLoadedUrl());

        // Error code -2 replaces the page with loaded data holding the German notice, and the
        // toast prefixes the error description with "Sorry! ".
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", SHOP + "123");
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("kein Internet"));
        assertEquals("Sorry! offline", ShadowToast.getTextOfLatestToast());

        // The other button passes the link on and closes the web screen.
        web.findViewById(R.id.otherButton).performClick();
        Intent other = Fixtures.nextStarted();
        assertEquals(OtherProviderActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("123", other.getStringExtra("HTTP_LINK"));
        assertTrue(web.isFinishing());

        OtherProviderActivity provider = Robolectric.buildActivity(OtherProviderActivity.class, other).setup().get();
        // The other provider loads the search prefix followed directly by the link.
        assertEquals("https://www.google.de/?gws_rd=ssl#q=123", shadowOf((WebView) provider.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void isbnRules() {
        // A ten-digit number with an X check character and a 13-digit number both pass.
        assertTrue(Cruncher.isISBN("080442957X"));
        assertTrue(Cruncher.isISBN("9783161484100"));
        // The 13-digit code used above as a plain EAN fails. The last two codes differ from the
        // valid ones only in their final character and fail as well.
        assertFalse(Cruncher.isISBN("4006381333931"));
        assertFalse(Cruncher.isISBN("9783161484101"));
        assertFalse(Cruncher.isISBN("0804429570"));
    }

    @Test
    public void decodeAndDisplayRefusesMissingUriAndNonImage() throws Exception {
        File text = new File(Fixtures.app().getFilesDir(), "note.txt");
        try (FileWriter w = new FileWriter(text)) {
            w.write("no image");
        }
        // A null Uri, an empty Uri, a text file and a missing file all give null rather than
        // throwing.
        assertNull(Cruncher.decodeAndDisplay(Fixtures.app(), null));
        assertNull(Cruncher.decodeAndDisplay(Fixtures.app(), Uri.parse("")));
        assertNull(Cruncher.decodeAndDisplay(Fixtures.app(), Uri.parse(text.getAbsolutePath())));
        assertNull(Cruncher.decodeAndDisplay(Fixtures.app(), Uri.parse(text.getAbsolutePath() + ".missing")));
    }

    @Test
    public void senderPathFallbacks() throws Exception {
        Sender sender = Robolectric.buildActivity(Sender.class).create().get();
        String photo = Fixtures.png("media.png", null, null);
        Uri media = MediaStoreProvider.add(photo);
        // A file Uri has no media store row, so it gives null, while a media Uri gives the row's
        // _data path.
        assertNull(sender.getRealPathFromURI(Fixtures.app(), null));
        assertNull(sender.getRealPathFromURI(Fixtures.app(), Uri.fromFile(new File(photo))));
        assertEquals(photo, sender.getRealPathFromURI(Fixtures.app(), media));

        // the Uri's own path names no file, so the media store's path is stored
        sender.handleSendImage(media);
        assertEquals(photo, Preferences.read(Fixtures.app(), Preferences.PREFERENCE_LAST_BITMAP));
    }

    @Test
    public void crunchResultHoldsForTheLastImageOnly() {
        // The result is stored with the image path and is returned only for that same path.
        QRCruncherReceiver.setCrunchResult(Fixtures.app(), "/a.png", "code");
        assertEquals("code", QRCruncherReceiver.getCrunchResult(Fixtures.app(), "/a.png"));
        assertNull(QRCruncherReceiver.getCrunchResult(Fixtures.app(), "/b.png"));
    }
}
