/*
 * Helpers shared by the Robolectric tests. They write PNG images holding a chosen barcode into the
 * app's files folder and serve files from a loopback HTTP server. They also register packages and
 * resolvers with the shadow package manager, switch the app's active state, pop recorded activity
 * starts and run an activity up to window focus. await lets a test wait for work done on other
 * threads by idling the main looper between polls.
 */
package de.cynotix.fbsnapper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: images holding a code, the media store, the started activity and the app's state.
 */
class Fixtures {

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A PNG in the app's files folder holding the code, or plain grey where format is null. */
    static String png(String name, BarcodeFormat format, String contents) throws Exception {
        // The encoder below is asked for the same 400 by 300 size, so every pixel reads exactly
        // one matrix cell.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = format == null ? null : new MultiFormatWriter().encode(contents, format, 400, 300);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // Set cells become black and clear cells white. Without a format every pixel is
                // the same grey, which gives an image that holds no code for the no-result cases.
                image.setRGB(x, y, matrix == null ? 0x808080 : matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        // The file goes into the app's files folder under the given name, so reusing a name
        // overwrites the earlier image.
        File file = new File(app().getFilesDir(), name);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    /**
     * A loopback server that answers every request with the file's bytes and adds "METHOD body"
     * of each request to seen. Its address is http://127.0.0.1:port/.
     */
    static HttpServer serve(String file, List<String> seen) throws Exception {
        byte[] body = Files.readAllBytes(new File(file).toPath());
        // Port 0 lets the system pick a free port, and url reads it back from the bound address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before answering, so a GET with no body is recorded
            // as "GET " with a trailing space.
            seen.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Every path gets status 200 with the same bytes and a length known in advance.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The server keeps running on its own threads until the caller stops it, which the tests
        // do in a finally block.
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Lets the package manager resolve the intent to an activity packageName.Main. */
    static void resolves(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        // Both package fields carry the same name, so code reading either the resolve package or
        // the activity's package sees it.
        info.resolvePackageName = packageName;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static void install(String packageName) {
        // The package is installed bare, with no activities, so it can be found among installed
        // packages but resolves no intent.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    static void active(boolean on) {
        // Off is written as the marker NOTHING, the same value that refusing the exit dialog
        // stores, as ScreenActionsTest checks.
        Utils.setActive(app(), on ? app().getPackageName() : "NOTHING");
    }

    static Intent nextStarted() {
        // Each call removes and returns one recorded start, in order, and returns null once none
        // are left, so tests drain starts they don't check.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity from the intent as Android does, up to its window focus. */
    static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create and resume and makes the activity visible. The
        // focus event is sent afterwards because ShareActivity acts on regaining window focus.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.windowFocusChanged(true).get();
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 50 ms give the 20 s limit. Each round first idles the main looper so
        // results posted back from background threads get delivered. The final check is returned,
        // so a timeout yields false for the caller to assert.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
