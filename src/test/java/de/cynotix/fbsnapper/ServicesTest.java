/*
 * Robolectric tests for the app's background services and helpers. They cover the orientation
 * service's receiver, the crash handler that writes, posts and passes on a trace, and the image
 * downloaders online and offline. They also cover the Utils camera, gallery and package look-ups,
 * the drawable, angle and stream helpers, ShareActivity's sample size and Persistence's single
 * stored value. Fixtures supplies the application, installed or resolving packages, PNG files and
 * a local HttpServer. That server records each request it gets in a list as "METHOD body", which
 * is what the string assertions below compare against.
 */
package de.cynotix.fbsnapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;

/** Orientation watch, crash report, downloads, camera and app look-ups, the rules. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * True only when the service's own receiver object, compared by identity, is among the
     * application's registered receivers with a filter holding ACTION_CONFIGURATION_CHANGED, so
     * another receiver on the same action does not count.
     */
    private static boolean watches(OrientationService service) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(Fixtures.app()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == service.mBroadcastReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_CONFIGURATION_CHANGED)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void orientationServiceWatchesConfigurationChanges() {
        ServiceController<OrientationService> controller = Robolectric.buildService(OrientationService.class).create();
        assertTrue(watches(controller.get()));
        // Each pass switches the qualifiers, broadcasts the change and idles the main looper so
        // the receiver actually runs; the test only needs these deliveries not to throw.
        for (String qualifiers : new String[] {"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            Fixtures.app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Destroying the service must unregister the receiver, which the second watches call
        // checks.
        controller.destroy();
        assertFalse(watches(controller.get()));
    }

    /**
     * Installs the handler under test, feeds it one error, restores the previous default handler
     * and returns the trace file names that are now in the files directory.
     */
    private static List<String> crash(String url, Throwable error, AtomicReference<Throwable> handedOn) {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This recorder is made the default before CustomExceptionHandler is built, and the tests
        // expect the error to reach it afterwards, so the recorder is what the handler passes the
        // error on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(Fixtures.app().getFilesDir().getPath(), url));
        // The handler is called directly rather than by throwing, so the test thread never dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
        // Restoring the handler keeps the recorder and the test handler from outliving this call.
        Thread.setDefaultUncaughtExceptionHandler(before);
        List<String> traces = new ArrayList<>();
        for (String name : Fixtures.app().getFilesDir().list()) {
            // Matches names such as 12-30-45.stacktrace, two digits in each of three
            // dash-separated groups.
            if (name.matches("\\d\\d-\\d\\d-\\d\\d\\.stacktrace")) {
                traces.add(name);
            }
        }
        return traces;
    }

    @Test
    public void crashReportIsWrittenPostedAndHandedOn() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer server = Fixtures.serve(Fixtures.png("reply.png", null, null), seen);
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        IllegalStateException error = new IllegalStateException("boom");
        try {
            List<String> traces = crash(Fixtures.url(server, "/report"), error, handedOn);
            assertEquals(1, traces.size());
            String trace = new String(Files.readAllBytes(new File(Fixtures.app().getFilesDir(), traces.get(0)).toPath()));
            assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
            assertSame(error, handedOn.get());
            // The report is posted in the background, so this polls until the server has recorded
            // one request.
            assertTrue(Fixtures.await(() -> seen.size() == 1));
            // The body is form-encoded: the trace file's name, then the whole trace text
            // URL-encoded.
            assertEquals("POST filename=" + traces.get(0) + "&stacktrace=" + URLEncoder.encode(trace, "UTF-8"), seen.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void crashReportWithoutUrlIsOnlyWrittenAndHandedOn() {
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        RuntimeException error = new RuntimeException();
        // With a null URL no request is made, yet one trace file is still written and the error
        // still passed on.
        assertEquals(1, crash(null, error, handedOn).size());
        assertSame(error, handedOn.get());
    }

    @Test
    public void downloadsLandInTheCacheOrGiveNullOffline() throws Exception {
        String image = Fixtures.png("remote.png", BarcodeFormat.QR_CODE, "remote");
        List<String> seen = new ArrayList<>();
        HttpServer server = Fixtures.serve(image, seen);
        String url = Fixtures.url(server, "/remote.png");
        // Both downloaders are expected to write to this one fixed cache file and return its path.
        String cached = new File(Fixtures.app().getCacheDir(), "pmbfile.png").getPath();
        try {
            assertEquals(cached, new LoadImageFromURL(Fixtures.app()).loadImageFromUrl(url));
            assertArrayEquals(Files.readAllBytes(new File(image).toPath()), Files.readAllBytes(new File(cached).toPath()));
            // Deleted so the AWS step below must write the file itself.
            new File(cached).delete();

            seen.clear();
            assertEquals(cached, new AWS(Fixtures.app()).loadImageFromUrl(url));
            // AWS first sends a PUT with the image URL encoded as req, and a GET follows for the
            // image, whose bytes must again match the source.
            assertEquals("PUT req=" + URLEncoder.encode(url, "UTF-8"), seen.get(0));
            assertTrue(seen.contains("GET "));
            assertArrayEquals(Files.readAllBytes(new File(image).toPath()), Files.readAllBytes(new File(cached).toPath()));

            // A null active network means offline: both downloaders must return null without
            // sending any request.
            shadowOf((ConnectivityManager) Fixtures.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            seen.clear();
            assertNull(new LoadImageFromURL(Fixtures.app()).loadImageFromUrl(url));
            assertNull(new AWS(Fixtures.app()).loadImageFromUrl(url));
            assertTrue(seen.isEmpty());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void findKameraPrefersACaptureAppThenKnownCameraPackages() {
        // With only this package installed and nothing resolving the capture intent, findKamera
        // falls back to an intent aimed at that package.
        Fixtures.install("com.android.camera");
        Intent fallback = Utils.findKamera(Fixtures.app());
        assertEquals("com.android.camera", fallback.getPackage());

        // Once some app resolves ACTION_IMAGE_CAPTURE it takes precedence, and the result becomes
        // a MAIN intent for that app's component.
        Fixtures.resolves(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "org.example.snap");
        Intent capture = Utils.findKamera(Fixtures.app());
        assertEquals(Intent.ACTION_MAIN, capture.getAction());
        assertEquals(new ComponentName("org.example.snap", "org.example.snap.Main"), capture.getComponent());
    }

    @Test
    public void cameraLookUpsReadTheBackCamera() {
        // With no cameras registered, the orientation is 0 and there are no picture sizes.
        assertEquals(0, Utils.getKameraOrientation());
        assertNull(Utils.getKameraPicSize());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // The front camera takes id 0 and back cameras ids 1 and 2, so the expected 90 and opened
        // id 1 show the first back camera is the one read, not the front one's 270.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        ShadowCamera.addCameraInfo(2, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals(90, Utils.getKameraOrientation());
        assertEquals(90, Utils.getCameraOrientation(activity, 0));
        assertEquals(90, Utils.getCameraOrientation(activity, 1));

        // Opened here only to read the shadow's supported sizes for comparison, and released
        // before Utils opens it again.
        Camera camera = Camera.open(1);
        List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
        camera.release();
        int[][] picSizes = Utils.getKameraPicSize();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(sizes.size(), picSizes.length);
        // Each entry of the result is a {width, height} pair in the camera's own order.
        assertArrayEquals(new int[] {sizes.get(0).width, sizes.get(0).height}, picSizes[0]);
    }

    @Test
    public void screenOrientationFollowsTheDisplay() {
        // A new activity is built after the qualifier change so that it picks up the landscape
        // configuration.
        assertEquals(Configuration.ORIENTATION_PORTRAIT, Utils.getScreenOrientation(Robolectric.buildActivity(Activity.class).setup().get()));
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, Utils.getScreenOrientation(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    @Test
    public void packageLookUps() {
        // isPackageExists needs the exact name, so a prefix of an installed package is false;
        // listPackages matches a substring and gives null when nothing matches.
        Fixtures.install("org.example.gallerybox");
        assertTrue(Utils.isPackageExists(Fixtures.app(), "org.example.gallerybox"));
        assertFalse(Utils.isPackageExists(Fixtures.app(), "org.example.gallery"));
        assertEquals("org.example.gallerybox", Utils.listPackages(Fixtures.app(), "gallery"));
        assertNull(Utils.listPackages(Fixtures.app(), "nowhere"));

        // The stored last-bitmap path ends in .png, and the gallery intent is expected to carry
        // image/png.
        Preferences.save(Fixtures.app(), "/photo.png", Preferences.PREFERENCE_LAST_BITMAP);
        Intent standard = Utils.getGallery(Fixtures.app());
        assertEquals("org.example.gallerybox", standard.getPackage());
        assertEquals("image/png", standard.getType());

        // When gallery3d resolves a VIEW of image/png, getGallery switches to a GET_CONTENT intent
        // for that package.
        Fixtures.resolves(new Intent(Intent.ACTION_VIEW).setType("image/png"), "com.android.gallery3d");
        Intent gallery3d = Utils.getGallery(Fixtures.app());
        assertEquals(Intent.ACTION_GET_CONTENT, gallery3d.getAction());
        assertEquals("com.android.gallery3d", gallery3d.getPackage());
    }

    @Test
    public void drawableAngleAndStreamHelpers() {
        Bitmap bitmap = BitmapFactory.decodeResource(Fixtures.app().getResources(), R.drawable.ic_share);
        // A BitmapDrawable gives back its own bitmap instance; other drawables are drawn into a
        // new bitmap at their intrinsic size, 7 by 5 here.
        assertSame(bitmap, Utils.drawableToBitmap(new BitmapDrawable(Fixtures.app().getResources(), bitmap)));
        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(7);
        shape.setIntrinsicHeight(5);
        Bitmap drawn = Utils.drawableToBitmap(shape);
        assertEquals(7, drawn.getWidth());
        assertEquals(5, drawn.getHeight());

        // These cases fit a signed difference a minus b wrapped into [-180, 180): 10-350 = -340
        // becomes 20, 350-10 = 340 becomes -20, and 180-0 = 180 becomes -180.
        assertEquals(20f, Utils.AngleDifference(10, 350), 0f);
        assertEquals(-20f, Utils.AngleDifference(350, 10), 0f);
        assertEquals(-180f, Utils.AngleDifference(180, 0), 0f);

        // Only the last of the 3000 bytes is non-zero, so a copy that dropped the final partial
        // read would fail the comparison.
        byte[] data = new byte[3000];
        data[2999] = 7;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.CopyStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        };
        // A read failure is expected to come out as a RuntimeException rather than the
        // IOException.
        assertThrows(RuntimeException.class, () -> Utils.CopyStream(broken, out));
    }

    @Test
    public void inSampleSizeIsTheLargestPowerOfTwoAboveTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 3000;
        options.outHeight = 4000;
        // The expected values are the largest power of two that keeps both sides at or above the
        // request: 2 gives 1500x2000 while 4 would give 750x1000 below 1080x1920; 8 gives 375x500
        // while 16 would give 187x250 below 300x400; an equal request gives 1.
        assertEquals(2, ShareActivity.calculateInSampleSize(options, 1080, 1920));
        assertEquals(8, ShareActivity.calculateInSampleSize(options, 300, 400));
        assertEquals(1, ShareActivity.calculateInSampleSize(options, 3000, 4000));
    }

    @Test
    public void persistenceKeepsOneValue() {
        Context c = Fixtures.app();
        // Deleting first means nothing is stored, so getValue falls back to "-" and compare
        // accepts "-".
        Persistence.deleteFile(c);
        assertEquals("-", Persistence.getValue(c));
        assertTrue(Persistence.compare(c, "-"));

        // The newline is dropped on write, so "ab\ncd" is read back as "abcd", and compare needs
        // the whole value, not a prefix.
        assertTrue(Persistence.write("ab\ncd", c));
        assertEquals("abcd", Persistence.getValue(c));
        assertTrue(Persistence.compare(c, "abcd"));
        assertFalse(Persistence.compare(c, "ab"));

        Persistence.deleteFile(c);
        // After deletion the old value no longer compares equal.
        assertFalse(Persistence.compare(c, "abcd"));
    }
}
