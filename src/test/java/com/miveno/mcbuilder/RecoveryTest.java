package com.miveno.mcbuilder;

import static com.miveno.mcbuilder.TestSupport.dialogMessage;
import static com.miveno.mcbuilder.TestSupport.dialogTitle;
import static com.miveno.mcbuilder.TestSupport.idle;
import static com.miveno.mcbuilder.TestSupport.latestDialog;
import static com.miveno.mcbuilder.TestSupport.makeWorld;
import static com.miveno.mcbuilder.TestSupport.shown;
import static com.miveno.mcbuilder.TestSupport.startMain;
import static com.miveno.mcbuilder.TestSupport.waitFor;
import static com.miveno.mcbuilder.TestSupport.waitForScreen;
import static com.miveno.mcbuilder.TestSupport.worldsDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.litl.leveldb.DB;
import com.miveno.mcbuilder.builder.classes.KeyCompile;
import com.miveno.mcbuilder.data.util.BackupSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import minecraft.WorldMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 9: the recovery screen lists the backups of worlds, restores one or deletes it. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    /** Folder names as Minecraft gives them. */
    private static final String FIRST = "BQUAAIFxEAA=", SECOND = "-YemYwArJwA=";

    /** Backs a world up as a build does: the world chooser saves these two settings, then BackupSupport zips. */
    private static void backUp(File world) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("directory", Context.MODE_PRIVATE).edit().putString("directory", world + "/db/").commit();
        app.getSharedPreferences("global_path", Context.MODE_PRIVATE).edit().putString("global_path", worldsDir().toString()).commit();
        BackupSupport backup = new BackupSupport();
        backup.init(app);
        backup.create_backup();
    }

    /** A change as a build makes it: a sub-chunk written into the world's database. */
    private static void change(File world) {
        DB db = new DB(new File(world, "db"));
        db.open();
        db.put(KeyCompile.compileNewKey(1, -1, (byte) 0x2f, (byte) 3), new byte[]{8, 0});
        db.close();
    }

    /** Every file of a world folder by its relative path, with a checksum of its bytes. */
    private static Map<String, Long> files(File world) throws IOException {
        Map<String, Long> files = new TreeMap<>();
        try (Stream<Path> paths = Files.walk(world.toPath())) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                CRC32 crc = new CRC32();
                crc.update(Files.readAllBytes(path));
                files.put(world.toPath().relativize(path).toString(), crc.getValue());
            }
        }
        return files;
    }

    private static ListView openRecovery(MainActivity main) {
        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_recovery, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Fragment_Recovery recovery = waitForScreen(main, Fragment_Recovery.class);
        assertEquals(main.getString(R.string.interface_recovery), main.toolbar_tittle.getText().toString());
        return recovery.getView().findViewById(R.id.frag_choose_lv);
    }

    /** The rows as shown: title and date line. */
    private static List<String[]> rows(ListView list) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(new String[]{((TextView) row.findViewById(R.id.text1)).getText().toString(),
                    ((TextView) row.findViewById(R.id.text2)).getText().toString()});
        }
        return rows;
    }

    private static int rowOf(ListView list, String title) {
        List<String[]> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i)[0].equals(title)) return i;
        throw new AssertionError("no row " + title);
    }

    /** Taps a row, then Restore (0) or Delete (1) in the dialog it opens. */
    private static void choose(ListView list, int row, int action) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        AlertDialog actions = (AlertDialog) latestDialog();
        ListView items = actions.getListView();
        items.performItemClick(items.getAdapter().getView(action, null, items), action, action);
        idle();
    }

    private static void waitForTitle(String title) {
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing() && title.equals(dialogTitle(latestDialog())));
    }

    private static String dateLine(MainActivity main, File zip) {
        return main.getString(R.string.last_backup) + " " + new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(new Date(zip.lastModified()));
    }

    @Test
    public void restoreBringsTheBackedUpWorldBack() throws Exception {
        File world = makeWorld(FIRST, WorldMaker.Format.PALETTED);
        backUp(world);
        Map<String, Long> before = files(world);
        change(world);
        assertNotEquals(before, files(world));

        MainActivity main = startMain();
        ListView list = openRecovery(main);
        List<String[]> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("World " + FIRST, rows.get(0)[0]);
        assertEquals(dateLine(main, new File(worldsDir(), "Backup/" + FIRST + ".zip")), rows.get(0)[1]);

        choose(list, 0, 0);
        waitForTitle(main.getString(R.string.recovery_3));
        assertEquals(before, files(world));
        // The changed folder is gone, not left beside the restored one.
        assertEquals(Set.of(FIRST, "Backup"), Set.of(worldsDir().list()));
    }

    @Test
    public void restoringOneWorldLeavesTheOtherAlone() throws Exception {
        File first = makeWorld(FIRST, WorldMaker.Format.PALETTED);
        // The other's folder name holds the first's, as a copy made in a file manager is named.
        File second = makeWorld(FIRST + " (2)", WorldMaker.Format.LEGACY);
        backUp(first);
        backUp(second);
        Map<String, Long> firstBefore = files(first);
        change(first);
        change(second);
        Map<String, Long> secondChanged = files(second);

        MainActivity main = startMain();
        ListView list = openRecovery(main);
        choose(list, rowOf(list, "World " + FIRST), 0);
        waitForTitle(main.getString(R.string.recovery_3));

        assertEquals(firstBefore, files(first));
        assertEquals(secondChanged, files(second));
    }

    @Test
    public void restoresABackupZippedWithFolderEntries() throws Exception {
        File world = makeWorld(FIRST, WorldMaker.Format.PALETTED);
        Map<String, Long> before = files(world);
        // Zipped as most zip tools do it: each folder has an entry of its own before its files.
        new File(worldsDir(), "Backup").mkdir();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(worldsDir(), "Backup/" + FIRST + ".zip")));
             Stream<Path> paths = Files.walk(world.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                String name = worldsDir().toPath().relativize(path).toString();
                zip.putNextEntry(new ZipEntry(Files.isDirectory(path) ? name + "/" : name));
                if (Files.isRegularFile(path)) Files.copy(path, zip);
            }
        }
        change(world);

        MainActivity main = startMain();
        choose(openRecovery(main), 0, 0);
        waitForTitle(main.getString(R.string.recovery_3));
        assertEquals(before, files(world));
    }

    @Test
    public void aRestoreEndsQuietlyWhenTheScreenIsRecreatedMeanwhile() throws Exception {
        File world = makeWorld(FIRST, WorldMaker.Format.PALETTED);
        backUp(world);
        Map<String, Long> before = files(world);
        change(world);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = openRecovery(controller.get());
        Fragment_Recovery recovery = (Fragment_Recovery) shown(controller.get());
        // Restore is chosen as choose() does, but without idling, so the task cannot end before the screen is recreated.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        ListView items = ((AlertDialog) latestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        controller.recreate();
        AsyncTask<?, ?, ?> task = recovery.task;
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The new main screen starts from the catalog.
        waitForScreen(controller.get(), Fragment_All_Buildings.class);
        assertEquals(before, files(world));
    }

    @Test
    public void aBackupThatCannotBeReadIsReportedNotShownAsRestored() throws Exception {
        backUp(makeWorld(FIRST, WorldMaker.Format.PALETTED));
        // Cut off halfway, as a copy that stopped early leaves it.
        Path zip = new File(worldsDir(), "Backup/" + FIRST + ".zip").toPath();
        byte[] bytes = Files.readAllBytes(zip);
        Files.write(zip, Arrays.copyOf(bytes, bytes.length / 2));

        MainActivity main = startMain();
        choose(openRecovery(main), 0, 0);
        waitForTitle(main.getString(R.string.error_1_t));
    }

    @Test
    public void deleteRemovesTheZipAndRefreshesTheList() throws Exception {
        backUp(makeWorld(FIRST, WorldMaker.Format.PALETTED));
        backUp(makeWorld(SECOND, WorldMaker.Format.SUBCHUNK_V0));

        MainActivity main = startMain();
        ListView list = openRecovery(main);
        assertEquals(2, list.getAdapter().getCount());
        choose(list, rowOf(list, "World " + FIRST), 1);
        assertEquals(main.getString(R.string.recovery_4), dialogTitle(latestDialog()));

        assertFalse(new File(worldsDir(), "Backup/" + FIRST + ".zip").exists());
        assertTrue(new File(worldsDir(), "Backup/" + SECOND + ".zip").exists());
        assertTrue(new File(worldsDir(), FIRST + "/level.dat").exists());
        List<String[]> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("World " + SECOND, rows.get(0)[0]);
    }

    @Test
    public void noBackupsShowsTheErrorAndOkLeaves() throws Exception {
        makeWorld(FIRST, WorldMaker.Format.PALETTED);
        MainActivity main = startMain();
        // No Backup folder yet, and then an empty one.
        for (int i = 0; i < 2; i++) {
            openRecovery(main);
            AlertDialog error = (AlertDialog) latestDialog();
            assertEquals(main.getString(R.string.error_code_1), dialogTitle(error));
            assertEquals(main.getString(R.string.error_detail_1), dialogMessage(error));
            error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForScreen(main, Fragment_All_Buildings.class);
            new File(worldsDir(), "Backup").mkdir();
        }
    }
}
