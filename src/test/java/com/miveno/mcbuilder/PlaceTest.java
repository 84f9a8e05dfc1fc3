package com.miveno.mcbuilder;

import static com.miveno.mcbuilder.TestSupport.dialogMessage;
import static com.miveno.mcbuilder.TestSupport.goOn;
import static com.miveno.mcbuilder.TestSupport.latestDialog;
import static com.miveno.mcbuilder.TestSupport.makeWorld;
import static com.miveno.mcbuilder.TestSupport.pickWorld;
import static com.miveno.mcbuilder.TestSupport.startMain;
import static com.miveno.mcbuilder.TestSupport.waitForScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.litl.leveldb.DB;
import com.miveno.mcbuilder.builder.classes.KeyCompile;

import java.io.File;

import minecraft.WorldMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the place screen on a loaded world, its height rules and its two error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void thePlayerFillsThePlaceAndTheControlsChangeIt() throws Exception {
        makeWorld("cGxhY2VXb3JsZA==", WorldMaker.Format.PALETTED);
        MainActivity main = startMain();
        Fragment_Choose_Place place = pickWorld(main, goOn(main, 1, 0), 0);
        View screen = place.getView();
        CheckBox auto = screen.findViewById(R.id.switch1);
        assertEquals("63", text(screen, R.id.height_txt));
        assertEquals("21", text(screen, R.id.et1));
        assertEquals("-8", text(screen, R.id.et2));
        assertTrue(auto.isChecked());
        assertFalse(screen.findViewById(R.id.et1).isEnabled());

        screen.findViewById(R.id.plus).performClick();
        assertEquals("64", text(screen, R.id.height_txt));
        assertFalse(auto.isChecked());
        assertTrue(screen.findViewById(R.id.et1).isEnabled());
        auto.performClick();
        assertEquals("63", text(screen, R.id.height_txt));
        assertFalse(screen.findViewById(R.id.et2).isEnabled());

        screen.findViewById(R.id.ib_0).performClick();
        assertArrayEquals(new boolean[]{true, false, false}, place.rot_state);
        screen.findViewById(R.id.ib_2).performClick();
        assertArrayEquals(new boolean[]{false, false, true}, place.rot_state);
        screen.findViewById(R.id.ib_1).performClick();
        assertArrayEquals(new boolean[]{false, true, false}, place.rot_state);
    }

    @Test
    public void aShipIsSetDeeperThanThePlayerStands() throws Exception {
        makeWorld("c2hpcA==", WorldMaker.Format.PALETTED);
        MainActivity main = startMain();
        // Pirate Ship (pack 5, position 2) heads the ships tab; its hull goes 7 deep: 63 - 7 + 1.
        View screen = pickWorld(main, goOn(main, 6, 0), 0).getView();
        assertEquals("57", text(screen, R.id.height_txt));
        screen.findViewById(R.id.plus).performClick();
        screen.findViewById(R.id.switch1).performClick();
        assertEquals("57", text(screen, R.id.height_txt));
    }

    @Test
    public void theHeightStaysWithinTheWorldAndWarnsWhenTheTopIsCut() throws Exception {
        makeWorld("cGFsZXR0ZWQ=", WorldMaker.Format.PALETTED);
        new File(makeWorld("bGVnYWN5", WorldMaker.Format.LEGACY), "level.dat").setLastModified(1000);
        MainActivity main = startMain();
        // Brick House is 9 high; the legacy world (last in the list) ends at 128, the other at 256.
        Fragment_Choose_Place place = pickWorld(main, goOn(main, 1, 0), 1);
        assertEquals(128, place.max_height);
        View screen = place.getView();
        View warning = screen.findViewById(R.id.frag_place_tv_4);
        for (int i = 0; i < 70; i++) screen.findViewById(R.id.plus).performClick();
        assertEquals("128", text(screen, R.id.height_txt));
        assertEquals(View.VISIBLE, warning.getVisibility());
        for (int i = 0; i < 9; i++) screen.findViewById(R.id.minus).performClick();
        assertEquals("119", text(screen, R.id.height_txt));
        assertEquals(View.INVISIBLE, warning.getVisibility());

        main.getSupportFragmentManager().popBackStack();
        place = pickWorld(main, waitForScreen(main, Fragment_Choose_Map.class), 0);
        assertTrue(place.builder.newversion);
        assertEquals(256, place.max_height);
    }

    @Test
    public void aLegacyWorldWithoutEntityRecordsIsLoaded() throws Exception {
        // Around x = z = 100 every chunk key sorts before "~local_player", and without the empty
        // entity records each column holds two keys: its blocks and its version.
        File world = WorldMaker.create(TestSupport.worldsDir(), "bm9FbnRpdGllcw==", "No entities", WorldMaker.Format.LEGACY, 100.5f, 65.62f, 100.5f, 0);
        DB db = new DB(new File(world, "db"));
        db.open();
        for (int x = 6 - WorldMaker.RADIUS; x <= 6 + WorldMaker.RADIUS; x++) {
            for (int z = 6 - WorldMaker.RADIUS; z <= 6 + WorldMaker.RADIUS; z++) db.delete(KeyCompile.compileKey(x, z, (byte) 0x32));
        }
        db.close();
        MainActivity main = startMain();
        View screen = pickWorld(main, goOn(main, 1, 0), 0).getView();
        assertEquals("101", text(screen, R.id.et1));
        assertEquals("100", text(screen, R.id.et2));
    }

    @Test
    public void aFolderThatIsNoWorldAndThePlayerInTheNetherAreRefused() throws Exception {
        File world = makeWorld("bm9Xb3JsZA==", WorldMaker.Format.PALETTED);
        for (File f : new File(world, "db").listFiles()) f.delete();
        File nether = WorldMaker.create(TestSupport.worldsDir(), "bmV0aGVy", "Nether", WorldMaker.Format.PALETTED, 1, 70, 1, 1);
        new File(nether, "level.dat").setLastModified(1000);
        MainActivity main = startMain();
        pickWorld(main, goOn(main, 1, 0), 0);
        AlertDialog error = (AlertDialog) latestDialog();
        assertEquals(main.getString(R.string.error_1_d), dialogMessage(error));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pickWorld(main, waitForScreen(main, Fragment_Choose_Map.class), 1);
        error = (AlertDialog) latestDialog();
        assertEquals(main.getString(R.string.error_2_d), dialogMessage(error));
    }
}
