/*
 * Tests for the offline download: a JDK HttpServer on a free local port stands in for the content
 * server, and GlobalParams is pointed at it before each test. A test opens the dialog from the
 * drawer and taps a button. It then takes the InstallService intent that the tap started and runs
 * the service on the test thread, and idles the main looper so the results reach the dialog. The
 * checks cover the files unpacked into img_offline, the stored offline preference, the static
 * MainActivity.isOffline and the final dialog. status and body choose what the server answers, and
 * a test sets them before each download.
 */
package com.miveno.mcbuilder;

import static com.miveno.mcbuilder.TestSupport.dialogMessage;
import static com.miveno.mcbuilder.TestSupport.dialogTitle;
import static com.miveno.mcbuilder.TestSupport.idle;
import static com.miveno.mcbuilder.TestSupport.latestDialog;
import static com.miveno.mcbuilder.TestSupport.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miveno.mcbuilder.data.GlobalParams;
import com.miveno.mcbuilder.data.LocalPreferences;
import com.miveno.mcbuilder.fragments.OfflineDialog;
import com.miveno.mcbuilder.service.InstallService;
import com.miveno.mcbuilder.service.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 10: offline mode downloads <data URL>/BUILDER/test.zip and unpacks it into files/img_offline. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /** The game's content server, played on this machine: what /BUILDER/test.zip answers. */
    private HttpServer server;
    /**
     * These fields are volatile because tests set them on the test thread and the server's handler
     * reads them on its own thread.
     */
    private volatile int status = 200;
    private volatile byte[] body;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/BUILDER/test.zip", exchange -> {
            if (status != 200) {
                // A length of -1 sends headers with no body, so the client sees only the status,
                // such as 404.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
                return;
            }
            // The content length is exact, which lets the client work out a percentage while it
            // downloads.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // A cancelled download closes the connection during this write, and the resulting
                // IOException is ignored.
                out.write(body);
            } catch (IOException e) {
                // the client stopped reading
            }
        });
        server.start();
        // The base URL carries the port that was actually bound.
        GlobalParams.getInstance().initApi("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** A stand-in picture of 3 KiB; the archive is stored uncompressed so it is several reads long. */
    private static byte[] picture(String name) {
        // The name's bytes are padded with zeros to 3072, so each picture has different content
        // and can be compared byte for byte after unpacking.
        return Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 3072);
    }

    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Level 0 keeps the archive about as large as its entries, so three pictures make more
            // than 9 KiB.
            zip.setLevel(0);
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(picture(name));
            }
        }
        return bytes.toByteArray();
    }

    private static OfflineDialog openOffline(MainActivity main) {
        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_offline, 0);
        // Idling for 300 ms lets the drawer close and the dialog it opens be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The dialog is found by the tag "frg_offline", which gone() also uses to tell that it was
        // dismissed.
        OfflineDialog dialog = (OfflineDialog) main.getSupportFragmentManager().findFragmentByTag("frg_offline");
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    /** Taps a button of the dialog and runs the service it starts, as Android would. */
    private static void tapAndRunService(MainActivity main, OfflineDialog dialog, int button) {
        dialog.getView().findViewById(button).performClick();
        Intent started = shadowOf(main).getNextStartedService();
        // The tap must have started InstallService, and the service is then run directly on the
        // test thread.
        assertEquals(InstallService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(InstallService.class, started).create().handleIntent();
        // The receiver was reached while the service ran, and idling flushes whatever that posted
        // to the main looper.
        idle();
    }

    /** Runs the service started by the dialog; its results reach the dialog on the main thread, as on a phone. */
    private static void runService(Intent started) {
        // This is the receiver the dialog put in the intent. It is kept so results can be passed
        // on to it.
        ResultReceiver dialogReceiver = started.getParcelableExtra("receiver");
        Handler mainThread = new Handler(Looper.getMainLooper());
        // A receiver with a null handler is called on the service's thread. Posting to the main
        // looper means the dialog gets each result only when idle() runs it.
        started.putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                mainThread.post(() -> dialogReceiver.send(code, data));
            }
        });
        Robolectric.buildIntentService(InstallService.class, started).create().handleIntent();
        idle();
    }

    private static File images(MainActivity main) {
        return new File(main.getFilesDir(), "img_offline");
    }

    private static boolean gone(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("frg_offline") == null;
    }

    @Test
    public void downloadInstallsThePicturesAndTurnsOfflineModeOn() throws Exception {
        body = zip("img_00_000.jpg", "img_10_001.jpg");
        MainActivity main = startMain();
        // The static flag starts off in a fresh activity.
        assertFalse(MainActivity.isOffline);
        OfflineDialog dialog = openOffline(main);
        tapAndRunService(main, dialog, R.id.btn_download);

        // Only the archive's two entries are in the folder, under their own names.
        assertEquals(Set.of("img_00_000.jpg", "img_10_001.jpg"), Set.of(images(main).list()));
        assertArrayEquals(picture("img_10_001.jpg"), Files.readAllBytes(new File(images(main), "img_10_001.jpg").toPath()));
        // The stored offline preference reads 1 once the install has succeeded.
        assertEquals(1, LocalPreferences.isOffline(main));
        assertTrue(MainActivity.isOffline);
        assertTrue(gone(main));
        assertEquals(main.getString(R.string.cloud_downloaded), dialogTitle(latestDialog()));

        // Opened again, it offers to download again instead.
        View view = openOffline(main).getView();
        // With pictures installed, the description changes and reinstall takes the download
        // button's place.
        assertEquals(main.getString(R.string.cloud_text_2), ((TextView) view.findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_reinstall).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void reinstallReplacesTheOldPictures() throws Exception {
        body = zip("img_00_000.jpg");
        MainActivity main = startMain();
        tapAndRunService(main, openOffline(main), R.id.btn_download);

        body = zip("img_01_002.jpg");
        tapAndRunService(main, openOffline(main), R.id.btn_reinstall);
        // The earlier picture is gone. Only the new archive's entry is left.
        assertEquals(Set.of("img_01_002.jpg"), Set.of(images(main).list()));
        assertEquals(main.getString(R.string.cloud_downloaded), dialogTitle(latestDialog()));
    }

    @Test
    public void resultAfterTheScreenTurnedOrTheAppWasLeftDoesNotCrash() throws Exception {
        body = zip("img_00_000.jpg");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        // The tap starts the service, but it does not run before the activity is recreated.
        openOffline(main).getView().findViewById(R.id.btn_download).performClick();
        Intent started = shadowOf(main).getNextStartedService();
        controller.recreate();
        idle();
        // The service runs after recreation, so its results go to the receiver of the dialog that
        // no longer exists.
        runService(started);
        // The activity is looked up again, since recreate replaced the instance.
        main = controller.get();
        assertEquals(Set.of("img_00_000.jpg"), Set.of(images(main).list()));

        // The dialog shown again on the turned screen downloads too; its result comes while the app is in the background.
        ((OfflineDialog) main.getSupportFragmentManager().findFragmentByTag("frg_offline")).getView().findViewById(R.id.btn_download).performClick();
        started = shadowOf(main).getNextStartedService();
        // The activity is paused and stopped before the service runs, so its result arrives while
        // the app is in the background.
        controller.pause().stop();
        runService(started);
        assertTrue(gone(main));
        assertEquals(1, LocalPreferences.isOffline(main));
        assertEquals(main.getString(R.string.cloud_downloaded), dialogTitle(latestDialog()));
    }

    @Test
    public void serverAndArchiveErrorsAreShownAndLeaveOfflineModeOff() throws Exception {
        MainActivity main = startMain();

        status = 404;
        tapAndRunService(main, openOffline(main), R.id.btn_download);
        AlertDialog error = (AlertDialog) latestDialog();
        assertEquals(main.getString(R.string.error_download), dialogTitle(error));
        // The message comes from the HTTP status line.
        assertEquals("Server returned HTTP 404 Not Found", dialogMessage(error));
        assertTrue(gone(main));
        // The error is dismissed so the next attempt starts from a plain screen.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        status = 200;
        // A 200 answer that is not a zip fails during unpacking rather than during the download.
        body = "<html>not a zip</html>".getBytes(StandardCharsets.UTF_8);
        tapAndRunService(main, openOffline(main), R.id.btn_download);
        error = (AlertDialog) latestDialog();
        assertEquals(main.getString(R.string.error_download), dialogTitle(error));
        assertTrue(dialogMessage(error), dialogMessage(error).startsWith("Install error"));
        assertTrue(gone(main));

        assertEquals(0, LocalPreferences.isOffline(main));
        assertFalse(MainActivity.isOffline);
        // After both failures the folder exists, so list() is not null, but it is empty.
        assertEquals(0, images(main).list().length);
    }

    @Test
    public void cancelDuringTheDownloadStopsItAndInstallsNothing() throws Exception {
        body = zip("img_00_000.jpg", "img_00_001.jpg", "img_00_002.jpg");
        MainActivity main = startMain();
        View view = openOffline(main).getView();
        view.findViewById(R.id.btn_download).performClick();
        // The progress area is shown as soon as download is tapped, before the service runs.
        assertEquals(View.VISIBLE, view.findViewById(R.id.progress_container).getVisibility());

        // The user taps cancel as soon as the first progress is shown. (Robolectric hands results
        // to the receiver on the service's thread, so the tap is made from there.)
        Intent started = shadowOf(main).getNextStartedService();
        ResultReceiver dialogReceiver = started.getParcelableExtra("receiver");
        List<String> shownAtCancel = new ArrayList<>();
        started.putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                dialogReceiver.send(code, data);
                // Only the first downloading result is recorded and answered with cancel, because
                // shownAtCancel is empty only then.
                if (code == Utils.RESULT_CODE_DOWNLOADING && shownAtCancel.isEmpty()) {
                    shownAtCancel.add(((TextView) view.findViewById(R.id.progress_text)).getText().toString());
                    shownAtCancel.add(((TextView) view.findViewById(R.id.progress_info)).getText().toString());
                    view.findViewById(R.id.btn_cancel).performClick();
                }
            }
        });
        Robolectric.buildIntentService(InstallService.class, started).create().handleIntent();
        idle();

        // One or two digits followed by " %" means the download is still below 100 %.
        assertTrue(shownAtCancel.get(0), shownAtCancel.get(0).matches("\\d\\d? %"));
        assertEquals(main.getString(R.string.cloud_downloading), shownAtCancel.get(1));
        assertTrue(gone(main));
        // A cancelled download does not even create the folder.
        assertFalse(images(main).exists());
        assertEquals(0, LocalPreferences.isOffline(main));
        assertFalse(MainActivity.isOffline);
    }
}
