/*
 * Robolectric UI tests that take the app from the catalog through the place screen to the map,
 * move or turn the building outline there, build, and then read the world's blocks back. The map
 * view cannot draw to a real display here, so withScreens gives each map fragment a Screen that
 * paints into a bitmap. It must wrap the activity before openMap creates the fragment. outline
 * then compares the centre pixel of every cell with the map's own colours to find where the
 * outline is drawn. Each test makes a fresh world in FORMAT and builds from the player's position
 * at x 21, z -8.
 */
package com.miveno.mcbuilder;

import static com.miveno.mcbuilder.TestSupport.assertBuilt;
import static com.miveno.mcbuilder.TestSupport.blockAt;
import static com.miveno.mcbuilder.TestSupport.dialogTitle;
import static com.miveno.mcbuilder.TestSupport.goOn;
import static com.miveno.mcbuilder.TestSupport.idle;
import static com.miveno.mcbuilder.TestSupport.latestDialog;
import static com.miveno.mcbuilder.TestSupport.makeWorld;
import static com.miveno.mcbuilder.TestSupport.ownSchematic;
import static com.miveno.mcbuilder.TestSupport.pickWorld;
import static com.miveno.mcbuilder.TestSupport.shown;
import static com.miveno.mcbuilder.TestSupport.startMain;
import static com.miveno.mcbuilder.TestSupport.waitFor;
import static com.miveno.mcbuilder.TestSupport.waitForScreen;
import static com.miveno.mcbuilder.TestSupport.worldsDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.litl.leveldb.DB;
import com.miveno.mcbuilder.builder.classes.EnumFacing;
import com.miveno.mcbuilder.data.LocalPreferences;
import com.miveno.mcbuilder.data.util.MapGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import minecraft.WorldMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Job 7: the map around the player, dragging and rotating the outline, building there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapTest {

    /**
     * Every world is made and read back in this one format, so makeWorld, assertBuilt and blockAt
     * must all be given it.
     */
    private static final WorldMaker.Format FORMAT = WorldMaker.Format.PALETTED;
    /**
     * These are exact ARGB values, compared both with bitmap pixels and with entries of
     * map.colors.
     */
    private static final int GRASS = Color.rgb(60, 90, 38), WATER = Color.rgb(20, 47, 129);

    /** A phone's display surface, which Robolectric lacks: what MySurfaceView draws lands in a bitmap. */
    private static final class Screen implements SurfaceHolder {
        /**
         * The bitmap is square with a side of 112 cells times rect_size pixels, so each map cell
         * covers a rect_size by rect_size block of pixels.
         */
        final Bitmap bitmap;
        private final Surface gone = new Surface(new SurfaceTexture(0));

        Screen(int size) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            gone.release(); // MySurfaceView's loop draws only on a valid surface; touches draw at once
        }

        /**
         * Each lock returns a new Canvas over the same bitmap, and unlocking does nothing, so
         * everything drawn builds up in the bitmap and can still be read after the draw.
         */
        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Surface getSurface() { return gone; }
        /**
         * The frame reports the bitmap's own size, so the view lays out its drawing to fit the
         * bitmap.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        @Override public boolean isCreating() { return false; }
        /**
         * Callbacks are dropped, so the view never receives surface-created or surface-destroyed
         * events from this holder.
         */
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }

    /** Catalog tab and grid position -> detail -> go on -> the only world -> place screen. */
    private static Fragment_Choose_Place openPlace(MainActivity main, int tab, int position) throws Exception {
        // Index 0 picks the first world in the list. Each test makes exactly one world.
        return pickWorld(main, goOn(main, tab, position), 0);
    }

    /** Every map view of this activity gets a Screen as it is made, before its drawing thread starts. */
    private static MainActivity withScreens(MainActivity main) {
        // Passing false registers the callback for this manager's fragments only, not for their
        // child fragments.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof Fragment_Map) {
                    Fragment_Map map = (Fragment_Map) f;
                    // The holder is swapped once the fragment's view exists. The side is 112 *
                    // rect_size, so if rect_size were 4 the bitmap would be 448 x 448 pixels.
                    map.mySurfaceView.surfaceHolder = new Screen(112 * map.rect_size);
                }
            }
        }, false);
        return main;
    }

    private static Fragment_Map openMap(MainActivity main, Fragment_Choose_Place place) {
        // Tapping the place screen's map button pushes Fragment_Map.
        place.getView().findViewById(R.id.frag_build_map).performClick();
        return waitForMap(main);
    }

    private static Fragment_Map waitForMap(MainActivity main) {
        Fragment_Map map = waitForScreen(main, Fragment_Map.class);
        // The map's progress dialog closes once loading is done. Only after that are colors and
        // player_xx and player_yy ready to read.
        waitFor(() -> !map.pd.isShowing());
        return map;
    }

    private static void touch(Fragment_Map map, int action, float x, float y) {
        // Both times and the meta state are 0. The event goes straight to the surface view, and
        // Screen shows the redraw at once.
        map.mySurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A finger on the outline's middle (the outline starts on the player's cell) moved by dx, dz cells. */
    private static void drag(Fragment_Map map, int dx, int dz) {
        // The press point is in pixels: the cell at the player plus half the size, with integer
        // halves, times rect_size. For the 9 x 8 Brick House that is cell (player_xx + 4,
        // player_yy + 4).
        float x = (map.player_xx + map.build_w / 2) * map.rect_size, y = (map.player_yy + map.build_h / 2) * map.rect_size;
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        // The finger moves by whole cells and lifts at the same point, so the drop lands exactly
        // dx, dz cells away.
        touch(map, MotionEvent.ACTION_MOVE, x + dx * map.rect_size, y + dz * map.rect_size);
        touch(map, MotionEvent.ACTION_UP, x + dx * map.rect_size, y + dz * map.rect_size);
    }

    /** Map cells (112 x 112) whose middle pixel on screen is not the map's own colour: the outline. */
    private static Rect outline(Fragment_Map map) {
        // The Rect starts empty, so the first union turns it into that single cell. The result is
        // in cells, with right and bottom exclusive.
        Rect cells = new Rect();
        for (int row = 0; row < 112; row++) {
            for (int col = 0; col < 112; col++) {
                // map.colors is row-major with 112 cells per row, so cell (col, row) sits at row *
                // 112 + col.
                if (pixel(map, col, row) != map.colors[row * 112 + col]) cells.union(new Rect(col, row, col + 1, row + 1));
            }
        }
        return cells;
    }

    private static int pixel(Fragment_Map map, int col, int row) {
        // Sampling the middle of the cell keeps away from its edges. For example, with rect_size
        // 4, cell (2, 3) is read at pixel (10, 14).
        return ((Screen) map.mySurfaceView.surfaceHolder).bitmap.getPixel(col * map.rect_size + map.rect_size / 2, row * map.rect_size + map.rect_size / 2);
    }

    private static InputStream asset(String name) throws IOException {
        return RuntimeEnvironment.getApplication().getAssets().open(name);
    }

    private static void build(MainActivity main, Fragment_Map map) {
        map.getView().findViewById(R.id.button_build).performClick();
        // This waits only for the result page, so a build that fails would stall this helper.
        waitForScreen(main, Fragment_Result_Page.class);
    }

    // The player stands at x 21, z -8 on grass at y 63; the outline starts with its corner there.

    @Test
    public void mapShowsTerrainAndBuildsWhereTheOutlineIsDragged() throws Exception {
        File world = makeWorld("map", FORMAT);
        MainActivity main = withScreens(startMain());
        Fragment_Map map = openMap(main, openPlace(main, 1, 0)); // Brick House: 9 wide (x), 8 long (z)
        // The drag moves the outline 10 cells to +x and 7 cells to -z, which is up on the map.
        drag(map, 10, -7);
        int left = map.player_xx + 10, top = map.player_yy - 7;
        // The outline keeps its 9 x 8 size and is offset by exactly the drag.
        assertEquals(new Rect(left, top, left + 9, top + 8), outline(map));
        // The player's cell is no longer covered, so it shows the terrain colour again. So does
        // the far bottom-left cell.
        assertEquals(GRASS, pixel(map, map.player_xx, map.player_yy));
        assertEquals(GRASS, pixel(map, 0, 111));

        build(main, map);
        // The plan's origin in the world is the player's position plus the drag: x 31, y 63, z
        // -15.
        assertBuilt(world, FORMAT, asset("plan_0_1.schematic"), 21 + 10, 63, -8 - 7);
        // The player's own block, outside the moved footprint, is left as it was.
        assertEquals(2, blockAt(world, FORMAT, 21, 63, -8));
        // Building also leaves a zip backup named after the world in the worlds folder's Backup
        // directory.
        assertTrue(new File(worldsDir(), "Backup/map.zip").isFile());
    }

    @Test
    public void aBuildThatCannotWriteShowsTheErrorNotTheResultPage() throws Exception {
        File world = makeWorld("busy", FORMAT);
        MainActivity main = withScreens(startMain());
        Fragment_Map map = openMap(main, openPlace(main, 1, 0));
        // The game has the world open, so its database is locked while the app builds.
        DB game = new DB(new File(world, "db"));
        // The database is opened before the tap and closed in finally, so the world is freed even
        // if the wait times out.
        game.open();
        try {
            map.getView().findViewById(R.id.button_build).performClick();
            waitFor(() -> !map.pd.isShowing());
        } finally {
            game.close();
        }
        // The map screen stays shown, with no result page, and an error dialog titled ".schematic
        // error" appears instead.
        assertTrue(shown(main) instanceof Fragment_Map);
        assertEquals(".schematic error", dialogTitle(latestDialog()));
    }

    @Test
    public void aBuildEndsQuietlyWhenTheScreenIsRecreatedMeanwhile() throws Exception {
        makeWorld("again", FORMAT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = withScreens(controller.get());
        Fragment_Map map = openMap(main, openPlace(main, 1, 0));
        map.getView().findViewById(R.id.button_build).performClick();
        // The activity is recreated while the build task is still running.
        controller.recreate();
        // The task is taken from the old fragment, which still holds it after recreation.
        AsyncTask<?, ?, ?> task = map.build_task;
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The new main screen starts from the catalog.
        waitForScreen(controller.get(), Fragment_All_Buildings.class);
    }

    @Test
    public void builtBlocksShowInTheirColours() throws Exception {
        makeWorld("pond", FORMAT);
        MainActivity main = withScreens(startMain());
        // Tab 9, position 0 is the fountain. It is built undragged, so its corner is the player's
        // cell.
        build(main, openMap(main, openPlace(main, 9, 0))); // Garden Fountain: 7 x 7, water inside a rim
        // Leaving the result page shows the map again, and the map reloads its colours from the
        // world that was just built.
        main.getSupportFragmentManager().popBackStack();
        Fragment_Map map = waitForMap(main);
        // The offsets below are from the fountain's corner cell: +3 rows +3 columns is its middle,
        // +112 is one row down on its rim, and +7 is the first cell past its east edge.
        int corner = map.player_yy * 112 + map.player_xx;
        assertEquals(WATER, map.colors[corner + 3 * 112 + 3]);
        assertEquals(Color.rgb(61, 61, 62), map.colors[corner + 112]); // stone bricks
        assertEquals(GRASS, map.colors[corner + 7]);
        // A 112 x 112 array of id 0 is turned into colours, and its first cell gives the colour
        // asserted.
        assertEquals(Color.rgb(102, 117, 239), new MapGenerator().generate(new byte[112 * 112])[0]); // air
    }

    @Test
    public void rotatePopupTurnsTheOutlineAndSaveKeepsRotationAndHeight() throws Exception {
        File world = makeWorld("turn", FORMAT);
        MainActivity main = withScreens(startMain());
        Fragment_Map map = openMap(main, openPlace(main, 1, 0));
        drag(map, 4, 4);
        map.getView().findViewById(R.id.button_rotate).performClick();
        // The rotate button opens a popup window. Its content view is found through the
        // application's shadow.
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // ib_0 picks a rotation, each plus raises the height by one (63 becomes 65 below), and
        // save applies both.
        popup.findViewById(R.id.ib_0).performClick();
        popup.findViewById(R.id.plus).performClick();
        popup.findViewById(R.id.plus).performClick();
        popup.findViewById(R.id.save).performClick();
        // Idling runs the redraws that were posted before the pixels are read.
        idle();
        int left = map.player_xx + 4, top = map.player_yy + 4;
        // Turned, the 9 x 8 plan takes up 8 cells across and 9 cells down.
        assertEquals(new Rect(left, top, left + 8, top + 9), outline(map));
        assertEquals(EnumFacing.DOWN, map.builder.rotation_state);

        build(main, map);
        // The planks floor, 9 x 8 unturned, lies 8 x 9 at the raised height.
        assertEquals(5, blockAt(world, FORMAT, 25 + 7, 65, -4 + 8));
        assertEquals(0, blockAt(world, FORMAT, 25 + 8, 65, -4));
    }

    @Test
    public void rotationChosenOnThePlaceScreenTurnsOutlineAndBuilding() throws Exception {
        File world = makeWorld("turn", FORMAT);
        MainActivity main = withScreens(startMain());
        Fragment_Choose_Place place = openPlace(main, 1, 0);
        // The rotation is picked on the place screen before the map opens, and the map's outline
        // already shows it turned.
        place.getView().findViewById(R.id.ib_0).performClick();
        Fragment_Map map = openMap(main, place);
        drag(map, 4, 4);
        int left = map.player_xx + 4, top = map.player_yy + 4;
        assertEquals(new Rect(left, top, left + 8, top + 9), outline(map));

        build(main, map);
        // Turned, the floor covers x + 7, z + 8 and leaves grass at x + 8, z + 0 (unturned it is the other way round).
        assertEquals(5, blockAt(world, FORMAT, 25 + 7, 63, -4 + 8));
        assertEquals(2, blockAt(world, FORMAT, 25 + 8, 63, -4));
    }

    @Test
    public void ownSchematicOutlineIsItsWidthByLength() throws Exception {
        File world = makeWorld("own", FORMAT);
        // ownSchematic puts a schematic file in the folder the app lists.
        File stall = ownSchematic("stall.schematic");
        // What Activity_Intent_Schematic saves for a file opened from another app.
        LocalPreferences.setSchematic(RuntimeEnvironment.getApplication(), stall.getPath());
        // Start-from "2" makes the main screen open straight on the world chooser with this
        // schematic, skipping the catalog.
        LocalPreferences.setStartFrom(RuntimeEnvironment.getApplication(), "2");
        MainActivity main = withScreens(startMain());
        Fragment_Map map = openMap(main, pickWorld(main, waitForScreen(main, Fragment_Choose_Map.class), 0));
        drag(map, -6, 2);
        int left = map.player_xx - 6, top = map.player_yy + 2;
        // The stall's outline is 5 cells across and 4 cells down.
        assertEquals(new Rect(left, top, left + 5, top + 4), outline(map));
        build(main, map);
        // The world is checked against the file's own blocks at x 15, y 63, z -6.
        assertBuilt(world, FORMAT, new FileInputStream(stall), 21 - 6, 63, -8 + 2);
    }
}
