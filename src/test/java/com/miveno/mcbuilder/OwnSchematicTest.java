/*
 * Tests for building schematic files that the user puts in external storage. The files come in by
 * two routes: the pro screen's list of own schematics, or a file view intent handled by
 * Activity_Intent_Schematic. Both routes store the file's path through LocalPreferences. The
 * second also stores a start-from value, which makes MainActivity open on the world chooser. After
 * a world is picked, the build runs from the place screen, and assertBuilt compares the world with
 * the file's blocks at the player's position 21, 63, -8. The refusal tests check the error dialog,
 * and the last test checks the auto-place switch.
 */
package com.miveno.mcbuilder;

import static com.miveno.mcbuilder.TestSupport.assertBuilt;
import static com.miveno.mcbuilder.TestSupport.dialogMessage;
import static com.miveno.mcbuilder.TestSupport.dialogTitle;
import static com.miveno.mcbuilder.TestSupport.latestDialog;
import static com.miveno.mcbuilder.TestSupport.ownSchematic;
import static com.miveno.mcbuilder.TestSupport.pickWorld;
import static com.miveno.mcbuilder.TestSupport.idle;
import static com.miveno.mcbuilder.TestSupport.makeWorld;
import static com.miveno.mcbuilder.TestSupport.startMain;
import static com.miveno.mcbuilder.TestSupport.waitFor;
import static com.miveno.mcbuilder.TestSupport.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miveno.mcbuilder.data.LocalPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import minecraft.WorldMaker;

import org.spout.nbt.ByteArrayTag;
import org.spout.nbt.CompoundTag;
import org.spout.nbt.ShortTag;
import org.spout.nbt.stream.NBTOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 12 and 13: building one's own .schematic file, picked in the app or opened from another app. */
@RunWith(RobolectricTestRunner.class)
public class OwnSchematicTest {

    /**
     * The application context is shared by the preference reads and writes here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Drawer pro -> Fragment_Pro_Pro -> own schematics. */
    private static Fragment_Choose_Schematic openOwnSchematics(MainActivity main) {
        // The drawer item is selected by calling the handler directly, and idling for 300 ms lets
        // the drawer close before the next screen is looked for.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.drawer_pro));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Fragment_Pro_Pro pro = waitForScreen(main, Fragment_Pro_Pro.class);
        // The toolbar title is checked at each step to confirm which screen is shown.
        assertEquals(main.getString(R.string.menu_3_pro), main.toolbar_tittle.getText().toString());
        pro.getView().findViewById(R.id.pro_btn_schematic).performClick();
        Fragment_Choose_Schematic chooser = waitForScreen(main, Fragment_Choose_Schematic.class);
        assertEquals(main.getString(R.string.pro_function_4), main.toolbar_tittle.getText().toString());
        return chooser;
    }

    private static List<Object> names(ListView list) {
        List<Object> names = new ArrayList<>();
        // An adapter that is null gives an empty list. Each row is a map whose "name" entry is
        // what the list shows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
        }
        return names;
    }

    private static void buildOnPlaceScreen(MainActivity main) {
        // frag_build_start builds at the place screen's position without opening the map.
        pickWorld(main, waitForScreen(main, Fragment_Choose_Map.class), 0).getView().findViewById(R.id.frag_build_start).performClick();
        waitForScreen(main, Fragment_Result_Page.class);
    }

    @Test
    public void ownSchematicPickedInTheAppIsBuilt() throws Exception {
        File world = makeWorld("own", WorldMaker.Format.PALETTED);
        File stall = ownSchematic("stall.schematic");
        MainActivity main = startMain();
        Fragment_Choose_Schematic chooser = openOwnSchematics(main);
        // tv1 shows pro_function_2 when files are listed and pro_function_3 when none are, as the
        // later test checks.
        assertEquals(main.getString(R.string.pro_function_2), chooser.tv1.getText().toString());
        ListView list = chooser.getView().findViewById(R.id.frag_schematic_lv);
        // The list shows names without the .schematic extension.
        assertEquals(List.of("stall"), names(list));

        // The click passes a row view from the adapter, as a tap on the first row would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(stall.getPath(), LocalPreferences.getSchematic(main));
        // Picking a file stores its full path and sets the building location to "1".
        assertEquals("1", LocalPreferences.getBuildingLocation(main));
        buildOnPlaceScreen(main);
        assertBuilt(world, WorldMaker.Format.PALETTED, new FileInputStream(stall), 21, 63, -8);
    }

    /** Sand, TNT, sandstone, leaves, gravel, obsidian, snow and coal block: ids that no bundled plan uses. */
    @Test
    public void ownSchematicOfBlocksNoPlanUsesIsBuiltBlockForBlock() throws Exception {
        File world = makeWorld("own", WorldMaker.Format.PALETTED);
        File sandy = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/Schematic/sandy.schematic");
        sandy.getParentFile().mkdirs();
        // 2 x 2 x 2, so every block is at a corner that assertBuilt reads back.
        byte[] blocks = {12, 46, 24, 18, 13, 49, 80, (byte) 173};
        NBTOutputStream nbt = new NBTOutputStream(new FileOutputStream(sandy), true, false);
        // The schematic is 2 x 2 x 2, with one id per block and a zero Data byte for each block.
        nbt.writeTag(new CompoundTag("Schematic", List.of(new ShortTag("Width", (short) 2),
                new ShortTag("Height", (short) 2), new ShortTag("Length", (short) 2),
                new ByteArrayTag("Blocks", blocks), new ByteArrayTag("Data", new byte[blocks.length]))));
        nbt.close();
        MainActivity main = startMain();
        ListView list = openOwnSchematics(main).getView().findViewById(R.id.frag_schematic_lv);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        buildOnPlaceScreen(main);
        assertBuilt(world, WorldMaker.Format.PALETTED, new FileInputStream(sandy), 21, 63, -8);
    }

    @Test
    public void aCutOffOwnSchematicIsRefused() throws Exception {
        makeWorld("own", WorldMaker.Format.PALETTED);
        File stall = ownSchematic("stall.schematic");
        // Half of the file, as a broken download leaves it.
        Files.write(stall.toPath(), Arrays.copyOf(Files.readAllBytes(stall.toPath()), (int) stall.length() / 2));
        MainActivity main = startMain();
        ListView list = openOwnSchematics(main).getView().findViewById(R.id.frag_schematic_lv);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Fragment_Choose_Place place = pickWorld(main, waitForScreen(main, Fragment_Choose_Map.class), 0);
        place.getView().findViewById(R.id.frag_build_start).performClick();
        // The place screen's progress dialog closes once the failed read is reported.
        waitFor(() -> !place.pd.isShowing());
        assertEquals("Can't read schematic", dialogMessage(latestDialog()));
        assertEquals(".schematic error", dialogTitle(latestDialog()));
    }

    @Test
    public void onlySchematicFilesAreListed() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/Schematic");
        dir.mkdirs();
        // Neither a text file nor an upper-case .SCHEMATIC name is listed.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[]{1});
        Files.write(new File(dir, "LOUD.SCHEMATIC").toPath(), new byte[]{1});
        MainActivity main = startMain();
        Fragment_Choose_Schematic chooser = openOwnSchematics(main);
        assertEquals(main.getString(R.string.pro_function_3), chooser.tv1.getText().toString());
        assertEquals(List.of(), names(chooser.getView().findViewById(R.id.frag_schematic_lv)));

        File castle = ownSchematic("old.castle.schematic");
        // The list is filled when the screen opens, so the chooser is left and opened again to see
        // the new file.
        main.getSupportFragmentManager().popBackStack();
        chooser = openOwnSchematics(main);
        ListView list = chooser.getView().findViewById(R.id.frag_schematic_lv);
        // Only the last extension is removed, so "old.castle.schematic" is listed as "old.castle".
        assertEquals(List.of("old.castle"), names(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(castle.getPath(), LocalPreferences.getSchematic(main));
    }

    @Test
    public void schematicOpenedFromAnotherAppIsBuilt() throws Exception {
        File world = makeWorld("shared", WorldMaker.Format.PALETTED);
        File house = ownSchematic("my house.schematic");
        // The %20 in the URI is decoded, so the stored path matches the file name with its space.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///storage/emulated/0/games/com.mojang/Schematic/my%20house.schematic"));
        Activity_Intent_Schematic opener = Robolectric.buildActivity(Activity_Intent_Schematic.class, view).setup().get();
        assertEquals(house.getPath(), LocalPreferences.getSchematic(app));
        assertEquals("2", LocalPreferences.getStartFrom(app));
        Intent next = shadowOf(opener).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        Fragment_Choose_Map chooser = waitForScreen(main, Fragment_Choose_Map.class);
        assertNotNull(chooser.getArguments());
        // Once the main screen has opened the chooser, the start-from value is reset to "0", so
        // the next start uses the catalog again.
        assertEquals("0", LocalPreferences.getStartFrom(app));
        buildOnPlaceScreen(main);
        assertBuilt(world, WorldMaker.Format.PALETTED, new FileInputStream(house), 21, 63, -8);

        // A file on the old internal card.
        Robolectric.buildActivity(Activity_Intent_Schematic.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("file:///storage/sdcard0/games/com.mojang/Schematic/house.schematic"))).setup();
        assertEquals("storage/sdcard0/games/com.mojang/Schematic/house.schematic", LocalPreferences.getSchematic(app));
    }

    @Test
    public void reTickingAutoPlaceWithOwnSchematicRestoresThePlayersPlace() throws Exception {
        makeWorld("own", WorldMaker.Format.PALETTED);
        LocalPreferences.setSchematic(app, ownSchematic("stall.schematic").getPath());
        LocalPreferences.setStartFrom(app, "2");
        MainActivity main = startMain();
        Fragment_Choose_Place place = pickWorld(main, waitForScreen(main, Fragment_Choose_Map.class), 0);
        CheckBox auto = place.getView().findViewById(R.id.switch1);
        EditText x = place.getView().findViewById(R.id.et1);
        // Turning the switch off frees the position fields. Turning it back on refills them from
        // the player's position and overwrites the 500 that was typed.
        auto.performClick();
        x.setText("500");
        auto.performClick();
        idle();
        // The same place screen is still shown. It is not replaced by another one.
        assertSame(place, waitForScreen(main, Fragment_Choose_Place.class));
        assertEquals("21", x.getText().toString());
        assertEquals("63", ((TextView) place.getView().findViewById(R.id.height_txt)).getText().toString());
    }
}
