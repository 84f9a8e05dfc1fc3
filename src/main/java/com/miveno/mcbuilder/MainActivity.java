/*
 * Runs the app's main screen: a toolbar, a navigation drawer and a fragment area whose content is
 * changed through StaticMethods.openFragment. onCreate wires the drawer toggle, stores the
 * screen's smallest width in a static field, picks the start fragment from a saved preference,
 * then runs the rating-prompt check and copies the offline flag into a static field. A back-stack
 * listener swaps the drawer icon for a back arrow whenever more than one entry is stacked. The
 * drawer menu, the options menu and the back key all open fragments or pop or trim that same
 * stack.
 */
package com.miveno.mcbuilder;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.miveno.mcbuilder.data.LocalPreferences;
import com.miveno.mcbuilder.fragments.OfflineDialog;
import com.miveno.mcbuilder.fragments.RateDialog;
import com.miveno.mcbuilder.service.StaticMethods;

import java.io.File;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";
    public static final String ERROR = "ErrorLog";
    public static int ad_count = 1;
    public static int ad_step = 3;

    /**
     * Static, so every instance and any other class reads one shared value; it stays false until
     * onCreate has read the stored flag.
     */
    public static boolean isOffline;

    /**
     * Armed by the first back press on the base screen and cleared by a runnable posted 2000 ms
     * later, so only a second press within that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    public TextView toolbar_tittle;
    DrawerLayout drawer;
    public NavigationView navigationView;
    private View coordinator_view;
    /**
     * The smaller screen side in density-independent pixels, e.g. 1080 x 1920 px at density 3
     * gives min(360, 640) = 360.
     */
    public static float smallestWidth;

    public boolean fav_checked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar_tittle = findViewById(R.id.main_toolbar_title);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state right
        // after the listener is added.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The toggle's default listener is kept so it can be put back when the stack drops to one
        // entry again, after the back-arrow listener below has replaced it.
        View.OnClickListener onToolbarNavigationClickListener = toggle.getToolbarNavigationClickListener();
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // With more than one entry the toolbar button pops one entry instead of opening the
            // drawer; with one or none the drawer icon and the saved listener return and the
            // catalog item is checked again.
            if ((getSupportFragmentManager().getBackStackEntryCount()) > 1) {
                toggle.setDrawerIndicatorEnabled(false);
                toggle.setHomeAsUpIndicator(R.drawable.ic_left);
                toggle.setToolbarNavigationClickListener(view -> {
                    getSupportFragmentManager().popBackStack();
                });
            } else {
                toggle.setDrawerIndicatorEnabled(true);
                toggle.setToolbarNavigationClickListener(onToolbarNavigationClickListener);
                navigationView.setCheckedItem(R.id.drawer_catalog);
            }
        });

        coordinator_view = findViewById(R.id.coordinator_layout);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Dividing pixels by density converts to dp before taking the minimum, so the value does
        // not depend on orientation.
        smallestWidth = Math.min(dm.widthPixels / dm.density, dm.heightPixels / dm.density);

        // Trims any stack the fragment manager kept from a previous instance down to its first
        // entry before the start fragment is opened.
        clearBackStack();

        Fragment startFragment;
        // The start-from value is reset to "0" straight away, so the chooser start happens once;
        // any other value opens Fragment_All_Buildings.
        if (LocalPreferences.getStartFrom(this).equals("2")) {
            startFragment = new Fragment_Choose_Map();
            // An empty bundle keeps the chooser from popping itself; the build then uses the
            // schematic saved by Activity_Intent_Schematic.
            startFragment.setArguments(new Bundle());
            LocalPreferences.setBuildingLocation(this, "1");
            LocalPreferences.setStartFrom(this, "0");
        } else {
            startFragment = new Fragment_All_Buildings();
        }

        StaticMethods.openFragment(startFragment, getSupportFragmentManager(), "frg_main");

        // Arguments: at least 1 day since install, at least 4 launches, at least 1 day since the
        // last prompt, and at most 3 prompts.
        initAppRate(1, 4, 1, 3);

        // Any non-zero stored value counts as offline.
        if (LocalPreferences.isOffline(this) != 0) isOffline = true;
        else isOffline = false;
        navigationView.getMenu().findItem(R.id.drawer_pro).setTitle(R.string.menu_3_pro);
    }

    /**
     * Pops the entry at index 1 and everything above it, leaving only the first entry; e.g. a
     * stack of 4 becomes 1, while a stack of 0 or 1 is left alone.
     */
    private void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if ((fragmentManager.getBackStackEntryCount()) > 1) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(1);
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Request code matched against the result in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Asks only when write access is not yet granted; the answer arrives later through
     * onRequestPermissionsResult, not as a return value.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            switch (requestCode) {
                case REQUEST_CODE_ASK_PERMISSIONS:
                    // Only a single result is checked; an empty array, as when the request is
                    // interrupted, falls through with no message.
                    if (grantResults.length == 1) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Log.i(TAG, "Permissions granted!");
                        } else {
                            try {
                                Toast.makeText(this, "WRITE_Denied", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.i(TAG, "Error while making toast");
                            }
                        }
                    }
                    break;
            }
            // super is called for every request code, and the outer catch logs any exception
            // instead of letting it reach the framework.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Error while request permissions");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Help opens Fragment_Help and marks the matching drawer item; every item still goes to
        // super for default handling.
        if (item.getItemId() == R.id.menu_help) {
            StaticMethods.openFragment(new Fragment_Help(), fragmentManager, "frag_help");
            navigationView.setCheckedItem(R.id.drawer_help);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        FragmentManager fragmentManager = getSupportFragmentManager();

        switch (id) {
            case R.id.drawer_catalog:
                // Catalog opens nothing new; it just trims the stack back to the first entry.
                clearBackStack();
                navigationView.setCheckedItem(R.id.drawer_catalog);
                break;

            case R.id.drawer_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.interface_share_text));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,
                        getString(R.string.interface_share)));
                break;

            case R.id.drawer_help:
                // The fragment change is posted 300 ms later, so closeDrawer at the end of this
                // method runs first.
                new Handler().postDelayed(() -> {
                    StaticMethods.openFragment(new Fragment_Help(), fragmentManager, "frag_help");
                }, 300);
                navigationView.setCheckedItem(R.id.drawer_help);
                break;

            case R.id.drawer_recovery:
                new Handler().postDelayed(() -> {
                    StaticMethods.openFragment(new Fragment_Recovery(), fragmentManager, "frag_rec");
                }, 300);
                navigationView.setCheckedItem(R.id.drawer_recovery);
                break;

            // Offline shows a dialog and leaves the checked drawer item unchanged.
            case R.id.drawer_offline:
                new Handler().postDelayed(() -> {
                    OfflineDialog dialog = new OfflineDialog();
                    dialog.show(fragmentManager, "frg_offline");
                }, 300);
                break;

            case R.id.drawer_about:
                new Handler().postDelayed(() -> {
                    StaticMethods.openFragment(new Fragment_About(), fragmentManager, "frg_about");
                }, 300);
                navigationView.setCheckedItem(R.id.drawer_about);
                break;

            case R.id.drawer_contact:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to mail apps; if none can handle it,
                // the exception below is caught and a toast is shown.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, (getString(R.string.app_name_lite) + "_pro"));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.drawer_more:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
                break;

            case R.id.drawer_pro:
                new Handler().postDelayed(() -> {
                    StaticMethods.openFragment(new Fragment_Pro_Pro(), fragmentManager, "frag_pro_pro");
                }, 300);

                navigationView.setCheckedItem(R.id.drawer_pro);
                break;
        }
        // Runs for every item, including ones that start another activity.
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling order: close an open drawer, else pop one entry when more than one is
        // stacked, else exit on a second press, else arm the flag. Every branch returns true, so
        // the key never reaches the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
            else if ((fragmentManager.getBackStackEntryCount()) > 1) fragmentManager.popBackStack();
            else if (doubleBackToExitPressedOnce) System.exit(0);
            else {
                this.doubleBackToExitPressedOnce = true;
                Snackbar.make(coordinator_view, getString(R.string.double_exit),
                        BaseTransientBottomBar.LENGTH_SHORT).show();
                Handler handler = new Handler();
                // Clears the flag after 2000 ms, so a press after that starts a fresh two-press
                // window.
                handler.postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Reports whether the external storage root path is writable; static, so callers need no
     * activity instance.
     */
    public static boolean checkAccess() {
        File dir = new File(Environment.getExternalStorageDirectory().getPath());
        return dir.canWrite();
    }

    /**
     * Makes the root content view focusable in touch mode and gives it focus, taking focus away
     * from whichever child held it.
     */
    public void return_focus() {
        getWindow().getDecorView().findViewById(android.R.id.content).setFocusableInTouchMode(true);
        getWindow().getDecorView().findViewById(android.R.id.content).requestFocus();
    }

    /**
     * True when there is an active network that is connected or connecting; a null active network
     * gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * This method calculates days since install, launches,
     * and days after first launch and finally show rate dialog if win criteria.
     */
    private void initAppRate(int installDays, int launchCount, int remindDays, int remindCount) {
        // set default params on the first launch, so that it already prompts
        if (LocalPreferences.getRateParam(this, "install_timestamp") == 0) {
            // Fixed millisecond values are seeded, with the launch count set to 3, so the
            // increment below makes it 4 on the first launch, which meets the launchCount of 4
            // passed from onCreate.
            LocalPreferences.setRateParam(this, "install_timestamp", 1569189947000L);
            LocalPreferences.setRateParam(this, "last_remind", 1569276347000L);
            LocalPreferences.setRateParam(this, "launch_count", 3L);
            LocalPreferences.setRateParam(this, "remind_count", 0L);
            LocalPreferences.setRateParam(this, "show", 0L);
        }

        Log.i(TAG, "Rate START");

        // Stop if the dialog was disabled for good
        if (LocalPreferences.getRateParam(this, "show") == 1) return;
        Log.i(TAG, "Rate/show is 0");

        // Check if mInstallDate is set to a proper value
        long mInstallTimestamp =
                LocalPreferences.getRateParam(this, "install_timestamp");
        // A zero timestamp is replaced by the current time and saved, which makes mInstallDays 0
        // on this call, so no prompt is shown.
        if (mInstallTimestamp == 0) {
            mInstallTimestamp = System.currentTimeMillis();
            LocalPreferences.setRateParam(this, "install_timestamp", mInstallTimestamp);
        }
        Log.i(TAG, "Rate/mInstallTimestamp: " + mInstallTimestamp);

        // Increment launch counter
        long mLaunchCount = LocalPreferences.getRateParam(this, "launch_count") + 1;
        LocalPreferences.setRateParam(this, "launch_count", mLaunchCount);

        // Get date of last remind and count
        long mLastRemindDays = LocalPreferences.getRateParam(this, "last_remind");
        long mRemindCount = LocalPreferences.getRateParam(this, "remind_count");

        // Try to show
        long mInstallDays = (System.currentTimeMillis() - mInstallTimestamp) /
                (1000 * 60 * 60 * 24);
        Log.i(TAG, "Rate/mInstallDays: " + mInstallDays);
        if (mInstallDays < installDays) return;
        Log.i(TAG, "Rate/mLaunchCount: " + mLaunchCount);
        if (mLaunchCount < launchCount) return;
        Log.i(TAG, "Rate/mLastRemindDays: " +
                (System.currentTimeMillis() - mLastRemindDays) / (1000 * 60 * 60 * 24) +
                "|" + mLastRemindDays);
        // A stored last_remind of 0 skips this wait.
        if (mLastRemindDays != 0 && (System.currentTimeMillis() - mLastRemindDays) /
                (1000 * 60 * 60 * 24) < remindDays) return;

        // remind_count counts prompts already shown; with a limit of 3, prompts appear at counts
        // 0, 1 and 2, and the next call that gets past the checks sets show to 1 for good.
        if (mRemindCount < remindCount) {
            Log.i(TAG, "Rate/Showing...");
            // Show rate dialog
            LocalPreferences.setRateParam(this, "last_remind", System.currentTimeMillis());
            LocalPreferences.setRateParam(this, "remind_count", mRemindCount + 1);

            // The tag check stops a second dialog from stacking over one that is already attached,
            // e.g. one restored when the activity is recreated; setCancelable(false) blocks
            // dismissal by back press or by tapping outside.
            if (getSupportFragmentManager().findFragmentByTag("frg_rate") == null) {
                RateDialog rate_dialog = new RateDialog();
                rate_dialog.setCancelable(false);
                rate_dialog.show(getSupportFragmentManager(), "frg_rate");
            }
        } else {
            // Never show again
            LocalPreferences.setRateParam(this, "show", 1L);
        }
    }
}
