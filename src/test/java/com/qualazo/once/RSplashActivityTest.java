/*
 * Drives a later start of the splash against a local HTTP server on port 8000 that answers every
 * path with the file of the same path under stubs/server, so the version check raises the update
 * dialog. The @Before step starts the server, grants storage permissions and stores preferences
 * that mark the first run as done and today as the last run. The @After step stops the server.
 * Each test first reaches the shown dialog through splashWithUpdateDialog. It then either accepts
 * the update, runs the download service by hand and checks the installer intent and the saved
 * bytes, or declines and goes on to the centre screen's news box.
 */
package com.qualazo.once;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.once.tw.R;
import com.qualazo.service.DownLoadApkService;
import com.qualazo.tool.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A later start of the splash with the server stand-in (stubs/server, version 10) on localhost:8000:
 * the update dialog, its yes (download, installer) and its no. Without a server the splash goes on
 * by itself: StoryStartTest's later start.
 */
@RunWith(RobolectricTestRunner.class)
public class RSplashActivityTest {
    /**
     * The shadow of this application keeps the queues of started activities and services that the
     * tests pop, so each pop consumes one entry.
     */
    final Application app = RuntimeEnvironment.getApplication();
    HttpServer server;

    @Before
    public void serveAndStartedBefore() throws Exception {
        // The port is fixed, so a bind fails while an earlier server still holds it; stop() in
        // @After frees it between tests.
        server = HttpServer.create(new InetSocketAddress(8000), 0);
        server.createContext("/", ex -> {
            // The request path is joined to stubs/server, so a request for /once.apk reads
            // stubs/server/once.apk; a missing file makes readAllBytes throw before any status is
            // sent.
            byte[] body = Files.readAllBytes(Paths.get("stubs/server", ex.getRequestURI().getPath()));
            // HttpServer takes a length of 0 to mean chunked encoding, so an empty file would be
            // sent chunked rather than with a fixed length.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // StoryStartTest shows that frist_start set to 1 makes the splash skip the first-run
        // notice and go straight on.
        SharedPreferencesUtils.put(app, "frist_start", 1);
        // The date uses the same yyyyMMdd form the splash stores in last_data, so the splash sees
        // no new day.
        SharedPreferencesUtils.put(app, "last_data", new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    @After
    public void stop() {
        // A delay of 0 closes the listener at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void updateYesDownloadsAndOpensInstaller() throws Exception {
        RSplashActivity splash = splashWithUpdateDialog();
        TextView info = splash.updatedialog.getContentView().findViewById(R.id.updateinfo);
        // The actual text is passed as the failure message, so a wrong version shows what the
        // dialog said.
        assertTrue(info.getText().toString(), info.getText().toString().contains("0.10.0"));
        splash.updatedialog.getContentView().findViewById(R.id.updateyes).performClick();
        // Runs the main looper through 5 seconds of scheduled work, so delayed posts started by
        // the click run too.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadApkService.class.getName(), download.getComponent().getClassName());
        // The URL is the server's once.apk, which is the file later compared byte for byte.
        assertEquals("http://localhost:8000/once.apk", download.getStringExtra("download_url"));
        // Accepting does not hold the splash back: the centre screen is started alongside the
        // download.
        assertEquals(CenterActivityFull.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Robolectric only records startService, so the service is built from the captured intent
        // and its start is run here with flags 0 and start id 1.
        Robolectric.buildService(DownLoadApkService.class, download).create().startCommand(0, 1);
        Intent install = null;
        // The installer intent arrives asynchronously, so the queue is polled every 10 ms up to
        // 500 times, about 5 seconds; if nothing comes, install stays null and the next assertion
        // throws.
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(10);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.qualazo.once.tw.fileprovider/bbt/once.apk"), install.getData());
        // Equal bytes show that the whole response body was written to bbt/once.apk under external
        // storage, the same path the content URI names.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/once.apk")),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "bbt/once.apk").toPath()));
    }

    @Test
    public void updateNoGoesOn() throws Exception {
        RSplashActivity splash = splashWithUpdateDialog();
        splash.updatedialog.getContentView().findViewById(R.id.updateno).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Declining shows this cancel toast, finishes the splash and moves on without starting any
        // service.
        assertEquals("升级进程取消", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertEquals(CenterActivityFull.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void newsBoxShowsOnceOnCentreAndOpensItsPage() throws Exception {
        RSplashActivity splash = splashWithUpdateDialog();
        // Declining the update is only the way to reach the centre screen here.
        splash.updatedialog.getContentView().findViewById(R.id.updateno).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The centre screen is built from the intent the splash started, so it gets the same
        // extras a real launch would.
        Robolectric.buildActivity(CenterActivityFull.class, shadowOf(app).getNextStartedActivity()).setup();
        Dialog box = boxes().get(0);
        ImageView pic = box.findViewById(R.id.info_pic);
        // The picture is loaded from the server after the box shows, so the loop waits until the
        // drawable is 240 wide, idling the main looper each round to deliver the loaded image.
        for (int i = 0; i < 500 && pic.getDrawable().getIntrinsicWidth() != 240; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(160, ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight()); // stubs/server/news/box.png
        pic.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://localhost:8000/news/box.html"), page.getData());
        box.findViewById(R.id.infoclose).performClick();
        assertFalse(box.isShowing());

        // ShadowDialog keeps every dialog shown during the test, so a count still at 1 after a
        // second centre screen means that screen showed no new box.
        Robolectric.buildActivity(CenterActivityFull.class).setup();
        assertEquals(1, boxes().size());
    }

    /**
     * Picks out the news boxes among all shown dialogs by the info_pic view only they contain, in
     * the order they were shown.
     */
    static List<Dialog> boxes() {
        List<Dialog> boxes = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.info_pic) != null) {
                boxes.add(d);
            }
        }
        return boxes;
    }

    /** The splash gets focus once its network check has answered, then shows the update dialog. */
    RSplashActivity splashWithUpdateDialog() throws Exception {
        ActivityController<RSplashActivity> controller = Robolectric.buildActivity(RSplashActivity.class).create();
        RSplashActivity splash = controller.get();
        // If netok never becomes 1, the loop gives up after about 5 seconds and the failure
        // appears later as a dialog that never showed.
        for (int i = 0; i < 500 && splash.netok != 1; i++) {
            Thread.sleep(10);
        }
        // Focus comes last, after resume and visibility, in the order a device delivers it.
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        // Each round idles the main looper, so a dialog posted from the network answer can be
        // shown.
        for (int i = 0; i < 500 && !splash.updatedialog.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(splash.updatedialog.isShowing());
        return splash;
    }
}
