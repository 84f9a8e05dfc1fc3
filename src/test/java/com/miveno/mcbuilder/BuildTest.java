package com.miveno.mcbuilder;

import static com.miveno.mcbuilder.TestSupport.dialogTitle;
import static com.miveno.mcbuilder.TestSupport.blockAt;
import static com.miveno.mcbuilder.TestSupport.goOn;
import static com.miveno.mcbuilder.TestSupport.latestDialog;
import static com.miveno.mcbuilder.TestSupport.makeWorld;
import static com.miveno.mcbuilder.TestSupport.pickWorld;
import static com.miveno.mcbuilder.TestSupport.shown;
import static com.miveno.mcbuilder.TestSupport.startMain;
import static com.miveno.mcbuilder.TestSupport.waitFor;
import static com.miveno.mcbuilder.TestSupport.waitForScreen;
import static com.miveno.mcbuilder.TestSupport.worldsDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.litl.leveldb.DB;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import minecraft.WorldMaker;

import org.jnbt.CompoundTag;
import org.jnbt.NBTInputStream;
import org.jnbt.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 8: building into each world format, the result page and undo. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    /** Market Stall, plan_2_1: third in the Small builds tab; 5 wide, 5 high, 4 long. */
    private static final int TAB = 3, ROW = 2, W = 5, H = 5, L = 4;

    private static byte[] blocks(MainActivity main) throws Exception {
        try (InputStream in = main.getAssets().open("plan_2_1.schematic")) {
            Map<String, Tag> schematic = ((CompoundTag) new NBTInputStream(in).readTag()).getValue();
            return (byte[]) schematic.get("Blocks").getValue();
        }
    }

    /** Types the place, picks the rotation button and presses start; returns the result page. */
    private static Fragment_Result_Page build(MainActivity main, Fragment_Choose_Place place, int x, int z, int rotation) {
        View screen = place.getView();
        screen.findViewById(R.id.switch1).performClick();
        ((EditText) screen.findViewById(R.id.et1)).setText(String.valueOf(x));
        ((EditText) screen.findViewById(R.id.et2)).setText(String.valueOf(z));
        screen.findViewById(rotation).performClick();
        screen.findViewById(R.id.frag_build_start).performClick();
        return waitForScreen(main, Fragment_Result_Page.class);
    }

    @Test
    public void startBacksUpTheWorldAndBuildsInEachFormat() throws Exception {
        long time = System.currentTimeMillis();
        for (WorldMaker.Format format : WorldMaker.Format.values()) {
            new File(makeWorld(format.name(), format), "level.dat").setLastModified(time -= 60000);
        }
        int row = 0;
        for (WorldMaker.Format format : WorldMaker.Format.values()) {
            MainActivity main = startMain();
            byte[] blocks = blocks(main);
            // 14..18 and -2..1 cross chunk borders in x and z.
            build(main, pickWorld(main, goOn(main, TAB, ROW), row++), 14, -2, R.id.ib_1);

            File world = new File(worldsDir(), format.name());
            assertTrue(new File(worldsDir(), "Backup/" + format.name() + ".zip").isFile());
            for (int y = 0; y < H; y++) {
                for (int z = 0; z < L; z++) {
                    for (int x = 0; x < W; x++) {
                        boolean solid = blocks[(y * L + z) * W + x] != 0;
                        assertEquals(format + " " + x + "," + y + "," + z, solid, blockAt(world, format, 14 + x, 63 + y, -2 + z) != 0);
                    }
                }
            }
        }
    }

    @Test
    public void groundUnderABuildFarFromTheTerrainFollowsTheFirstSubChunk() throws Exception {
        WorldMaker.Format[] formats = {WorldMaker.Format.PALETTED, WorldMaker.Format.SUBCHUNK_V0};
        for (WorldMaker.Format format : formats) {
            File world = makeWorld(format.name(), format);
            MainActivity main = startMain();
            build(main, pickWorld(main, goOn(main, TAB, ROW), 0), 1000, 1000, R.id.ib_1);
            // No chunk stands there, so the ground is generated up to the top of the world's first
            // sub-chunk, whose 16 layers are all solid: grass at 15.
            assertEquals(3, blockAt(world, format, 1000, 14, 1000));
            assertEquals(2, blockAt(world, format, 1000, 15, 1000));
            assertEquals(0, blockAt(world, format, 1000, 16, 1000));
            new File(world, "level.dat").setLastModified(1000);
        }
    }

    @Test
    public void aQuarterTurnSwapsWidthAndLength() throws Exception {
        File world = makeWorld("dHVybg==", WorldMaker.Format.PALETTED);
        MainActivity main = startMain();
        byte[] blocks = blocks(main);
        build(main, pickWorld(main, goOn(main, TAB, ROW), 0), 14, -2, R.id.ib_0);
        // Turned by -90 degrees, the block at x, z of the schematic stands at z, W - 1 - x.
        for (int y = 0; y < H; y++) {
            for (int z = 0; z < L; z++) {
                for (int x = 0; x < W; x++) {
                    boolean solid = blocks[(y * L + z) * W + x] != 0;
                    assertEquals(solid, blockAt(world, WorldMaker.Format.PALETTED, 14 + z, 63 + y, -2 + W - 1 - x) != 0);
                }
            }
        }
    }

    @Test
    public void aBuildEndsQuietlyWhenTheScreenIsRecreatedMeanwhile() throws Exception {
        makeWorld("cmVjcmVhdGU=", WorldMaker.Format.PALETTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment_Choose_Place place = pickWorld(controller.get(), goOn(controller.get(), TAB, ROW), 0);
        place.getView().findViewById(R.id.frag_build_start).performClick();
        controller.recreate();
        AsyncTask<?, ?, ?> task = place.build_task;
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The new main screen starts from the catalog.
        waitForScreen(controller.get(), Fragment_All_Buildings.class);
    }

    @Test
    public void theResultPageUndoesOpensMinecraftAndGoesBack() throws Exception {
        File world = makeWorld("dW5kbw==", WorldMaker.Format.SUBCHUNK_V0);
        MainActivity main = startMain();
        int grass = blockAt(world, WorldMaker.Format.SUBCHUNK_V0, 14, 63, -2);
        Fragment_Result_Page result = build(main, pickWorld(main, goOn(main, TAB, ROW), 0), 14, -2, R.id.ib_1);
        View screen = result.getView();

        screen.findViewById(R.id.frag_result_btn_1).performClick();
        assertEquals(main.getString(R.string.error_mcpe_t), dialogTitle(latestDialog()));

        int built = blockAt(world, WorldMaker.Format.SUBCHUNK_V0, 14, 63, -2);
        screen.findViewById(R.id.frag_result_btn_3).performClick();
        waitFor(() -> screen.findViewById(R.id.frag_result_btn_3).getVisibility() == View.INVISIBLE);
        assertEquals(main.getString(R.string.recovery_3), ShadowToast.getTextOfLatestToast());
        assertTrue(built != grass);
        assertEquals(grass, blockAt(world, WorldMaker.Format.SUBCHUNK_V0, 14, 63, -2));

        screen.findViewById(R.id.frag_result_btn_2).performClick();
        waitForScreen(main, Fragment_All_Buildings.class);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void undoWithItsBackupGoneLeavesTheWorldAsBuilt() throws Exception {
        File world = makeWorld("Z29uZQ==", WorldMaker.Format.SUBCHUNK_V0);
        MainActivity main = startMain();
        View screen = build(main, pickWorld(main, goOn(main, TAB, ROW), 0), 14, -2, R.id.ib_1).getView();
        int built = blockAt(world, WorldMaker.Format.SUBCHUNK_V0, 14, 63, -2);
        // Deleted meanwhile, as the Recovery screen deletes a backup.
        assertTrue(new File(worldsDir(), "Backup/Z29uZQ==.zip").delete());

        screen.findViewById(R.id.frag_result_btn_3).performClick();
        waitFor(() -> screen.findViewById(R.id.frag_result_btn_3).getVisibility() == View.INVISIBLE);
        assertTrue(new File(world, "level.dat").isFile());
        assertEquals(built, blockAt(world, WorldMaker.Format.SUBCHUNK_V0, 14, 63, -2));
        assertEquals(main.getString(R.string.error_1_t), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBuildThatCannotWriteShowsTheErrorNotTheResultPage() throws Exception {
        File world = makeWorld("YnVzeQ==", WorldMaker.Format.PALETTED);
        MainActivity main = startMain();
        Fragment_Choose_Place place = pickWorld(main, goOn(main, TAB, ROW), 0);
        // The game has the world open, so its database is locked while the app builds.
        DB game = new DB(new File(world, "db"));
        game.open();
        try {
            place.getView().findViewById(R.id.frag_build_start).performClick();
            AsyncTask<?, ?, ?> task = place.build_task;
            waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        } finally {
            game.close();
        }
        assertEquals(".schematic error", dialogTitle(latestDialog()));
        assertTrue(shown(main) instanceof Fragment_Choose_Place);
    }

    @Test
    public void aBackupThatFailsKeepsTheOneBefore() throws Exception {
        File world = makeWorld("a2VlcA==", WorldMaker.Format.PALETTED);
        MainActivity main = startMain();
        build(main, pickWorld(main, goOn(main, TAB, ROW), 0), 14, -2, R.id.ib_1);
        File zip = new File(worldsDir(), "Backup/a2VlcA==.zip");
        byte[] first = Files.readAllBytes(zip.toPath());
        // A file that cannot be opened: a link to nothing (a file mode would not stop a run as root).
        Files.createSymbolicLink(new File(world, "lost").toPath(), Path.of("nothing"));

        main = startMain();
        build(main, pickWorld(main, goOn(main, TAB, ROW), 0), 14, -2, R.id.ib_1);
        assertArrayEquals(first, Files.readAllBytes(zip.toPath()));
        assertEquals(Set.of("a2VlcA==.zip"), Set.of(zip.getParentFile().list()));
    }
}
