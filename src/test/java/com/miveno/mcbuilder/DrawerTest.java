package com.miveno.mcbuilder;

import static com.miveno.mcbuilder.TestSupport.idle;
import static com.miveno.mcbuilder.TestSupport.shown;
import static com.miveno.mcbuilder.TestSupport.startMain;
import static com.miveno.mcbuilder.TestSupport.waitForScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 and 14: help and about screens, the drawer's intents, the back key. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** Taps a drawer item; the screens open 300 ms later, after the drawer has begun to close. */
    private static void drawerItem(MainActivity main, int id) {
        main.navigationView.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String title(MainActivity main) {
        return main.toolbar_tittle.getText().toString();
    }

    private static String text(Fragment screen) {
        return ((TextView) ((ViewGroup) screen.getView()).getChildAt(0)).getText().toString();
    }

    private static void back(MainActivity main) {
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
    }

    /** Robolectric draws no frames, so the drawer's slide is run here as each frame's draw would. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void helpAndAboutOpenFromTheDrawerAndHelpFromTheToolbar() {
        MainActivity main = startMain();
        drawerItem(main, R.id.drawer_help);
        Fragment help = waitForScreen(main, Fragment_Help.class);
        assertEquals(main.getString(R.string.interface_help), title(main));
        assertEquals(main.getString(R.string.help_text), text(help));
        assertEquals(R.id.drawer_help, main.navigationView.getCheckedItem().getItemId());

        drawerItem(main, R.id.drawer_about);
        Fragment about = waitForScreen(main, Fragment_About.class);
        assertEquals(main.getString(R.string.interface_about), title(main));
        assertEquals(main.getString(R.string.about_text), text(about));

        Menu toolbarMenu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(toolbarMenu.findItem(R.id.menu_help));
        toolbarMenu.performIdentifierAction(R.id.menu_help, 0);
        waitForScreen(main, Fragment_Help.class);
        assertEquals(main.getString(R.string.interface_help), title(main));
        int depth = main.getSupportFragmentManager().getBackStackEntryCount();

        // Help again while Help is shown adds no second copy that back would have to pass.
        toolbarMenu.performIdentifierAction(R.id.menu_help, 0);
        idle();
        assertEquals(depth, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void shareContactAndMoreSendTheirIntents() {
        MainActivity main = startMain();

        drawerItem(main, R.id.drawer_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.interface_share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        drawerItem(main, R.id.drawer_contact);
        chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"developer@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        drawerItem(main, R.id.drawer_more);
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"), more.getData());

        // None of them leaves the catalog.
        assertTrue(shown(main) instanceof Fragment_All_Buildings);
    }

    @Test
    public void backClosesTheDrawerThenPopsThenWarnsBeforeExit() {
        MainActivity main = startMain();
        drawerItem(main, R.id.drawer_help);
        waitForScreen(main, Fragment_Help.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        back(main);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(shown(main) instanceof Fragment_Help);

        back(main);
        waitForScreen(main, Fragment_All_Buildings.class);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(R.id.drawer_catalog, main.navigationView.getCheckedItem().getItemId());

        // One press on the catalog only warns; a second one within 2 s would end the process.
        back(main);
        TextView snackbar = main.findViewById(R.id.snackbar_text);
        assertNotNull(snackbar);
        assertEquals(main.getString(R.string.double_exit), snackbar.getText().toString());
        assertFalse(main.isFinishing());
        assertTrue(shown(main) instanceof Fragment_All_Buildings);
    }
}
