package com.miveno.mcbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.miveno.mcbuilder.data.LocalPreferences;
import com.miveno.mcbuilder.fragments.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start from SplashActivity to the catalog, and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashFallsBackAndOpensTheCatalog() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TestSupport.idle();
        assertEquals(main.getString(R.string.interface_main_page), ((TextView) main.findViewById(R.id.main_toolbar_title)).getText().toString());
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(12, pager.getAdapter().getCount());
    }

    @Test
    public void theRatePromptShowsOnStartAndCanStopForGood() {
        MainActivity main = TestSupport.startMain();
        RateDialog rate = (RateDialog) main.getSupportFragmentManager().findFragmentByTag("frg_rate");
        assertTrue(rate.getDialog().isShowing());
        rate.getDialog().findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.miveno.mcbuilder.pro", store.getDataString());
        assertEquals(0, LocalPreferences.getRateParam(main, "show"));
        // Asked less than a day ago: the next start does not ask again.
        assertNull(TestSupport.startMain().getSupportFragmentManager().findFragmentByTag("frg_rate"));

        LocalPreferences.setRateParam(main, "last_remind", System.currentTimeMillis() - 2 * 86400000L);
        main = TestSupport.startMain();
        rate = (RateDialog) main.getSupportFragmentManager().findFragmentByTag("frg_rate");
        rate.getDialog().findViewById(R.id.btn_never).performClick();
        TestSupport.idle();
        assertEquals(1, LocalPreferences.getRateParam(main, "show"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("frg_rate"));
        LocalPreferences.setRateParam(main, "last_remind", System.currentTimeMillis() - 2 * 86400000L);
        assertNull(TestSupport.startMain().getSupportFragmentManager().findFragmentByTag("frg_rate"));
    }
}
