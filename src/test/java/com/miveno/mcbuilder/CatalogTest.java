package com.miveno.mcbuilder;

import static com.miveno.mcbuilder.TestSupport.openBuilding;
import static com.miveno.mcbuilder.TestSupport.openTab;
import static com.miveno.mcbuilder.TestSupport.startMain;
import static com.miveno.mcbuilder.TestSupport.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.miveno.mcbuilder.data.LocalPreferences;
import com.miveno.mcbuilder.data.model.Building;
import com.miveno.mcbuilder.data.util.Draw2D;
import com.miveno.mcbuilder.view.SlidingTabLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2 and 3: the catalog, a building's detail, favourites and the storage alert. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) cell.findViewById(R.id.textpart)).getText().toString());
        }
        return names;
    }

    @Test
    public void tabsShowThePacksInPriorityOrder() throws Exception {
        MainActivity main = startMain();
        SlidingTabLayout tabs = main.findViewById(R.id.sliding_tabs);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(12, strip.getChildCount());
        assertEquals("Houses", ((TextView) strip.getChildAt(1)).getText().toString());
        assertTrue(strip.getChildAt(1).isSelected());

        // Pack 0 lists Oak Cottage (5), Brick House (9) and Log Cabin (1) in that order in document.json.
        assertEquals(List.of("Brick House", "Oak Cottage", "Log Cabin"), names(openTab(main, 1)));
        // Equal priorities keep their order: Wishing Well and Market Stall both have 4.
        assertEquals(List.of("Camping Tent", "Wishing Well", "Market Stall"), names(openTab(main, 3)));
        assertTrue(strip.getChildAt(3).isSelected());
        assertFalse(strip.getChildAt(1).isSelected());
    }

    @Test
    public void detailShowsNameAndSizeDrawing() throws Exception {
        MainActivity main = startMain();
        Fragment_Pick_Building detail = openBuilding(main, 11, 0);
        View view = detail.getView();
        assertEquals("Arrow Trap", ((TextView) view.findViewById(R.id.frag_pick_tv)).getText().toString());
        assertEquals(main.getString(R.string.description_10_0), ((TextView) view.findViewById(R.id.description_txt)).getText().toString());
        ViewGroup sizeDrawing = view.findViewById(R.id.relative);
        assertTrue(sizeDrawing.getChildAt(0) instanceof Draw2D);
        assertEquals(main.getString(R.string.build_detail), main.toolbar_tittle.getText().toString());
    }

    @Test
    public void favouriteToggleAddsAndRemovesTheFavouritesTab() throws Exception {
        MainActivity main = startMain();
        Fragment_Pick_Building detail = openBuilding(main, 1, 1);
        MaterialFavoriteButton star = detail.getView().findViewById(R.id.add_fav_btn);
        star.toggleFavorite();
        assertEquals(",0-0,", LocalPreferences.getFavArray(main));
        main.getSupportFragmentManager().popBackStack();
        waitForScreen(main, Fragment_All_Buildings.class);
        assertEquals(List.of("Oak Cottage"), names(openTab(main, 0)));

        detail = openBuilding(main, 0, 0);
        ((MaterialFavoriteButton) detail.getView().findViewById(R.id.add_fav_btn)).toggleFavorite();
        assertEquals(",", LocalPreferences.getFavArray(main));
        main.getSupportFragmentManager().popBackStack();
        waitForScreen(main, Fragment_All_Buildings.class);
        assertEquals(List.of(), names(openTab(main, 0)));
    }

    @Test
    public void favouritesMatchWholePackAndPosition() throws Exception {
        LocalPreferences.setFavArray(RuntimeEnvironment.getApplication(), ",10-1,");
        MainActivity main = startMain();
        // ",10-1," holds "0-1," too, but only the Piston Door (pack 10, position 1) is a favourite.
        assertEquals(List.of("Piston Door"), names(openTab(main, 0)));
    }

    @Test
    public void goingOnAsksAboutStorageThenOpensTheWorldChooser() throws Exception {
        File options = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/options.txt");
        options.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 20; i++) text.append(i == 16 ? "dvce_filestoragelocation:2" : "line" + i + ":0").append('\n');
        Files.write(options.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        MainActivity main = startMain();
        Fragment_Pick_Building detail = openBuilding(main, 1, 0);
        detail.getView().findViewById(R.id.frag_pick_btn_1).performClick();
        AlertDialog alert = (AlertDialog) TestSupport.latestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Fragment_Choose_Map chooser = waitForScreen(main, Fragment_Choose_Map.class);
        assertEquals("Brick House", ((Building) chooser.getArguments().getSerializable("content")).getName());
        assertEquals("dvce_filestoragelocation:1", Files.readAllLines(options.toPath()).get(15));
        assertFalse(alert.isShowing());
    }
}
