/*
 * Robolectric tests of the world chooser. Each test builds world folders on disk with WorldMaker
 * and starts MainActivity through TestSupport. It then checks the chooser's ListView rows, the
 * shared preferences written when a world is picked, and the dialogs. One test has worlds in the
 * default folder. Another has none, so a help dialog leads to the file picker, whose result is fed
 * back through the shadow activity. The last checks that cancelling that dialog leaves the
 * chooser.
 */
package com.miveno.mcbuilder;

import static com.miveno.mcbuilder.TestSupport.dialogTitle;
import static com.miveno.mcbuilder.TestSupport.goOn;
import static com.miveno.mcbuilder.TestSupport.idle;
import static com.miveno.mcbuilder.TestSupport.latestDialog;
import static com.miveno.mcbuilder.TestSupport.makeWorld;
import static com.miveno.mcbuilder.TestSupport.pickWorld;
import static com.miveno.mcbuilder.TestSupport.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miveno.mcbuilder.data.LocalPreferences;
import com.miveno.mcbuilder.data.model.Building;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;

import minecraft.WorldMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 4: choosing a world, and the help dialog when there is none. */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {

    /**
     * Asks the adapter for a fresh view of the row, with no view to recycle, and reads the
     * TextView with the given id. The text is read even if the row was never laid out on screen.
     */
    private static String row(ListView list, int row, int field) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(field)).getText().toString();
    }

    @Test
    public void worldsAreListedNewestFirstAndTheChosenOneIsLoaded() throws Exception {
        File older = makeWorld("b2xkZXJXb3JsZA==", WorldMaker.Format.PALETTED);
        // Moves this world's level.dat three days back, 3 × 86,400,000 ms. The test expects this
        // file time, not the LastPlayed tag that WorldMaker sets to now, to give "3 days ago" and
        // to sort this world last.
        new File(older, "level.dat").setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        File newer = makeWorld("bmV3ZXJXb3JsZA==", WorldMaker.Format.LEGACY);
        // A folder without world files, which must not become a row; hence the count of 2 below.
        new File(TestSupport.worldsDir(), "notAWorld").mkdirs();

        MainActivity main = TestSupport.startMain();
        Fragment_Choose_Map chooser = goOn(main, 1, 0);
        ListView list = chooser.getView().findViewById(R.id.frag_choose_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("World bmV3ZXJXb3JsZA==", row(list, 0, R.id.text1));
        assertEquals("World b2xkZXJXb3JsZA==", row(list, 1, R.id.text1));
        assertEquals("Last played: 3 days ago", row(list, 1, R.id.text2));

        // Row 0 is the newer, LEGACY world.
        Fragment_Choose_Place place = pickWorld(main, chooser, 0);
        // As WorldMaker returns it, the database path is the world folder plus "/db/".
        assertEquals(newer + "/db/", main.getSharedPreferences("directory", Context.MODE_PRIVATE).getString("directory", ""));
        assertEquals("World bmV3ZXJXb3JsZA==", main.getSharedPreferences("name", Context.MODE_PRIVATE).getString("name", ""));
        assertEquals("Brick House", ((Building) place.getArguments().getSerializable("content")).getName());
        assertEquals(21, place.builder.player_coords.x);
        // The picked world is in the LEGACY layout, so the builder is expected to stay in its old
        // mode.
        assertFalse(place.builder.newversion);
    }

    @Test
    public void withoutWorldsTheDialogOpensMinecraftOrPicksAFolder() throws Exception {
        // Kept outside the worlds folder so the default list is empty and the help dialog opens.
        // The space in the name must survive the URI round trip to the plain path checked at the
        // end.
        File folder = new File(TestSupport.worldsDir().getParentFile(), "else where");
        // Player at (1, 70, 1) in dimension 0, in the SUBCHUNK_V0 layout.
        WorldMaker.create(folder, "ZWxzZXdoZXJl", "Picked World", WorldMaker.Format.SUBCHUNK_V0, 1, 70, 1, 0);

        // Opened the way a schematic from another app opens it, not from the catalog.
        LocalPreferences.setStartFrom(RuntimeEnvironment.getApplication(), "2");
        // setup() drives the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitForScreen(main, Fragment_Choose_Map.class);
        CustomDialog dialog = (CustomDialog) latestDialog();
        assertTrue(dialog.isShowing());

        // Minecraft is not installed here.
        Button openMinecraft = dialog.findViewById(R.id.btn_open_mcpe);
        // Minecraft is absent here, so the click leaves the button text unchanged and shows an
        // error dialog.
        openMinecraft.performClick();
        assertEquals(main.getString(R.string.popup_btn_txt_1_a), openMinecraft.getText().toString());
        assertEquals(main.getString(R.string.error_mcpe_t), dialogTitle(latestDialog()));

        dialog.findViewById(R.id.btn_do_it).performClick();
        // Takes the intent the activity last started for a result.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker answers with its file provider's URI, as it makes it.
        Uri picked = FileProvider.getUriForFile(main, main.getPackageName() + ".provider", folder);
        // Delivers the picked folder's content URI as the picker's result.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // Pauses and resumes the activity, then idle() runs posted work, before the list is read
        // again.
        controller.pause().resume();
        idle();

        ListView list = waitForScreen(main, Fragment_Choose_Map.class).getView().findViewById(R.id.frag_choose_lv);
        assertEquals("Picked World", row(list, 0, R.id.text1));
        // The stored path is the decoded file path, with its space, not the content URI.
        assertEquals(folder.toString(), main.getSharedPreferences("custom_path", Context.MODE_PRIVATE).getString("custom_path", ""));
    }

    @Test
    public void cancelLeavesTheChooser() throws Exception {
        MainActivity main = TestSupport.startMain();
        goOn(main, 1, 0);
        // With no worlds in this test, the help dialog is the latest one. Cancel must lead back to
        // the building list and close the dialog.
        latestDialog().findViewById(R.id.btn_cancel).performClick();
        waitForScreen(main, Fragment_Pick_Building.class);
        assertFalse(latestDialog().isShowing());
    }
}
