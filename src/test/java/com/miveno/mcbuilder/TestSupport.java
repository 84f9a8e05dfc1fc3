package com.miveno.mcbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.litl.leveldb.DB;
import com.miveno.mcbuilder.builder.classes.KeyCompile;
import com.miveno.mcbuilder.builder.helpers.PalettedFormatHelper;
import com.miveno.mcbuilder.view.SlidingTabLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import minecraft.WorldMaker;

import org.jnbt.NBTInputStream;
import org.jnbt.Tag;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the tests: worlds made by the Minecraft stand-in, the main screen, waiting. */
final class TestSupport {

    /** Where the player stands in the worlds made here; the app reads (21, 63, -8) from it. */
    static final float PLAYER_X = 20.5f, PLAYER_Y = 65.62f, PLAYER_Z = -7.3f;

    private TestSupport() { }

    static File worldsDir() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
    }

    static File makeWorld(String folder, WorldMaker.Format format) throws IOException {
        return WorldMaker.create(worldsDir(), folder, "World " + folder, format, PLAYER_X, PLAYER_Y, PLAYER_Z, 0);
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    static Fragment shown(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the screen in content_frame is of the given class and has its view. */
    static <T extends Fragment> T waitForScreen(MainActivity main, Class<T> screen) {
        waitFor(() -> screen.isInstance(shown(main)) && shown(main).getView() != null);
        return screen.cast(shown(main));
    }

    static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The title of a dialog made with AlertDialog.Builder. */
    static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    static String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The numeric id of the block at x, y, z of a world, read back with the app's own key and
     * sub-chunk code. The app must have closed the world's database.
     */
    static int blockAt(File world, WorldMaker.Format format, int x, int y, int z) {
        DB db = new DB(new File(world, "db"));
        db.open();
        try {
            int cx = Math.floorDiv(x, 16), cz = Math.floorDiv(z, 16);
            int lx = Math.floorMod(x, 16), lz = Math.floorMod(z, 16);
            if (format == WorldMaker.Format.LEGACY) {
                return db.get(KeyCompile.compileKey(cx, cz, (byte) 0x30))[lx << 11 | lz << 7 | y] & 0xff;
            }
            byte[] sub = db.get(KeyCompile.compileNewKey(cx, cz, (byte) 0x2f, (byte) (y >> 4)));
            if (format == WorldMaker.Format.SUBCHUNK_V0) return sub[lx * 256 + lz * 16 + (y & 15) + 1] & 0xff;
            PalettedFormatHelper helper = new PalettedFormatHelper(RuntimeEnvironment.getApplication(), true);
            String name = helper.getBlockInChunk(helper.getDataFromSubChunk(sub), lx, y & 15, lz).id;
            return helper.stringIdToByteId(name) & 0xff;
        } finally {
            db.close();
        }
    }

    /** The grid of the pager's current page; ViewPager keeps each page's position in its LayoutParams. */
    static GridView shownGrid(ViewPager pager) throws ReflectiveOperationException {
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (position.getInt(page.getLayoutParams()) == pager.getCurrentItem()) return (GridView) page;
        }
        throw new AssertionError("no page shown");
    }

    static GridView openTab(MainActivity main, int tab) throws ReflectiveOperationException {
        ViewPager pager = main.findViewById(R.id.viewpager);
        SlidingTabLayout tabs = main.findViewById(R.id.sliding_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        idle();
        assertEquals(tab, pager.getCurrentItem());
        return shownGrid(pager);
    }

    static Fragment_Pick_Building openBuilding(MainActivity main, int tab, int position) throws ReflectiveOperationException {
        GridView grid = openTab(main, tab);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return waitForScreen(main, Fragment_Pick_Building.class);
    }

    /** From the catalog through a building's detail and its go-on button to the world chooser. */
    static Fragment_Choose_Map goOn(MainActivity main, int tab, int position) throws ReflectiveOperationException {
        openBuilding(main, tab, position).getView().findViewById(R.id.frag_pick_btn_1).performClick();
        return waitForScreen(main, Fragment_Choose_Map.class);
    }

    /** Taps a row of the world chooser and waits until the place screen has loaded that world. */
    static Fragment_Choose_Place pickWorld(MainActivity main, Fragment_Choose_Map chooser, int row) {
        ListView list = chooser.getView().findViewById(R.id.frag_choose_lv);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Fragment_Choose_Place place = waitForScreen(main, Fragment_Choose_Place.class);
        waitFor(() -> place.pd != null && !place.pd.isShowing());
        return place;
    }

    /** Copies the app's asset plan_2_1.schematic (5 wide, 5 high, 4 long) to the device's own schematics folder. */
    static File ownSchematic(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/Schematic/" + name);
        file.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("plan_2_1.schematic")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /** The schematic's blocks at the corners of its two lowest layers are in the world, its corner at x, y, z. */
    static void assertBuilt(File world, WorldMaker.Format format, InputStream schematic, int x, int y, int z) throws IOException {
        Map<String, Tag> tags = ((org.jnbt.CompoundTag) new NBTInputStream(schematic).readTag()).getValue();
        schematic.close();
        short w = (Short) tags.get("Width").getValue(), l = (Short) tags.get("Length").getValue();
        byte[] blocks = (byte[]) tags.get("Blocks").getValue();
        for (int sy = 0; sy < 2; sy++) {
            for (int sx : new int[]{0, w - 1}) {
                for (int sz : new int[]{0, l - 1}) {
                    assertEquals("block " + sx + "," + sy + "," + sz, blocks[(sy * l + sz) * w + sx] & 0xff, blockAt(world, format, x + sx, y + sy, z + sz));
                }
            }
        }
    }
}
