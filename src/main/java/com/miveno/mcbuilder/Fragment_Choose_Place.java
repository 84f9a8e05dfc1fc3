/*
 * Lets the user pick where and at what height a building is placed in a world. Once the view
 * exists, map_task creates a Builder for the saved directory in the background and fills the
 * height and X/Z fields from the player's position. The user can keep those coordinates with the
 * checkbox or edit them. The height can be stepped with plus/minus buttons, with auto-repeat on
 * long press, and one of three rotations can be chosen. Starting a build copies the fields into
 * builder.player_coords, sets the rotation and runs build_task, which backs up, builds and then
 * shows either the result page or an error. builder is null until map_task finishes, so every
 * handler that reads it depends on that order.
 */
package com.miveno.mcbuilder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miveno.mcbuilder.builder.Builder;
import com.miveno.mcbuilder.builder.classes.EnumFacing;
import com.miveno.mcbuilder.data.LocalPreferences;
import com.miveno.mcbuilder.data.model.Building;
import com.miveno.mcbuilder.data.util.BackupSupport;

import java.util.Locale;

public class Fragment_Choose_Place extends Fragment {
    /**
     * Holds the chosen base height as decimal text; every height handler parses it with
     * Integer.parseInt, so it must always contain a plain integer.
     */
    private TextView edtxt;
    private EditText npx;
    private EditText npz;
    /**
     * Written by build_task's background thread and read in its onPostExecute to choose between
     * the error dialog and the result page; it is reset only after a successful build.
     */
    boolean custom_error = false;
    /**
     * Assigned in map_task.doInBackground and null before that, so the start, checkbox and
     * check_ships paths rely on map_task having finished.
     */
    public Builder builder;
    build_task build_task;
    map_task map_task;
    TextView warning;
    /**
     * Runs RptUpdater on the main thread, so repeat steps can update edtxt directly.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Set by a long press and cleared on touch UP or CANCEL; RptUpdater keeps rescheduling itself
     * only while one of the two flags is true.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * Delay in milliseconds between repeat steps, so a held button changes the height by about
     * 1000/50 = 20 per second.
     */
    private static final int REP_DELAY = 50;
    /**
     * Working height shared by the checkbox listener, check_ships and both tasks; check_ships
     * writes its result here instead of returning it.
     */
    public int height_tmp;
    /**
     * Each task creates its own dialog in onPreExecute and stores it here, replacing any earlier
     * reference.
     */
    public ProgressDialog pd;
    /**
     * Exactly one entry is true at a time; the three rotation buttons keep it that way and the
     * start handler maps it to an EnumFacing.
     */
    public boolean[] rot_state = new boolean[]{false, true, false}; // [0]=LEFT [1]=NONE [2]= RIGHT
    private static final String TAG = "Fragment_Choose_Place";
    /**
     * Upper limit for plus steps and the warning check; it stays 128 unless map_task sees
     * builder.newversion and raises it to 256.
     */
    int max_height = 128;

    /**
     * Name the packaged schematic file and index the tables in check_ships; both stay null when
     * the building location is not "0".
     */
    Integer mPack, mPosition;
    Building selectedBuilding;
    BackupSupport backup_support;
    String schematic;
    /**
     * Vertical size of the building, compared against the room left above the chosen height.
     */
    int mHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_choose_place, container, false);
        warning = view.findViewById(R.id.frag_place_tv_4);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.place_choose));
        }

        edtxt = view.findViewById(R.id.height_txt);
        npx = view.findViewById(R.id.et1);
        npz = view.findViewById(R.id.et2);
        final CheckBox checkBox = view.findViewById(R.id.switch1);
        npx.setEnabled(false);
        npz.setEnabled(false);
        checkBox.setChecked(true);

        if (getActivity() != null) {
            // Location "0" means a packaged building passed in the arguments; "1", checked below,
            // means a custom schematic named in LocalPreferences.
            if (LocalPreferences.getBuildingLocation(getActivity()).equals("0")) {
                if (getArguments() != null) {
                    selectedBuilding = (Building) getArguments().getSerializable("content");
                    // If the Building cannot supply a pack or position, both fall back to 0, so
                    // the name below becomes plan_0_0.schematic.
                    try {
                        mPack = selectedBuilding.getPack();
                        mPosition = selectedBuilding.getPosition();
                    } catch (Exception e) {
                        mPack = 0;
                        mPosition = 0;
                    }

                    Log.i(TAG, "PACK: " + mPack + " POSITION: " + mPosition);
                } else {
                    // Without arguments there is nothing to place, so the fragment leaves the back
                    // stack; returning a null view also means onViewCreated is not called and
                    // map_task never starts.
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                    return null;
                }
            }
        }

        // For pack 2 at position 7 this gives plan_2_7.schematic, the name build_task passes to
        // build_house for packaged buildings.
        schematic = "plan_" + mPack + "_" + mPosition + ".schematic";
        Log.i(TAG, "schematic_name: " + schematic);

        // A custom schematic's size is known only once the Builder exists, so mHeight starts at 1
        // and map_task's onPostExecute replaces it; packaged buildings use the third size entry.
        if (LocalPreferences.getBuildingLocation(getActivity()).equals("1")) {
            mHeight = 1;
        } else {
            mHeight = selectedBuilding.getSize()[2];
        }

        final RelativeLayout startLayout = view.findViewById(R.id.frag_build_start);
        final RelativeLayout mapLayout = view.findViewById(R.id.frag_build_map);
        final Button plusButton = view.findViewById(R.id.plus);
        final Button minusButton = view.findViewById(R.id.minus);
        // Created here so build_task can call create_backup before it writes anything.
        backup_support = new BackupSupport();
        backup_support.init(getActivity());

        // Start building
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build_task = new build_task();
                // The height field always sets y; X and Z are taken from the fields only when they
                // are non-empty, otherwise the player's coordinates loaded by map_task are kept.
                height_tmp = Integer.parseInt(edtxt.getText().toString());

                builder.player_coords.y = height_tmp;

                String x_tmp = npx.getText().toString();
                String z_tmp = npz.getText().toString();
                if (!x_tmp.equals("")) {
                    builder.player_coords.x = Integer.valueOf(x_tmp);
                }
                if (!z_tmp.equals("")) {
                    builder.player_coords.z = Integer.valueOf(z_tmp);
                }

                if (rot_state[0]) {
                    builder.rotation_state = EnumFacing.DOWN;
                } else if (rot_state[2]) {
                    builder.rotation_state = EnumFacing.UP;
                } else {
                    builder.rotation_state = EnumFacing.NONE;    // default
                }

                // A new task object is created on each click because an AsyncTask instance can be
                // executed only once.
                build_task.execute();
            }
        });

        // Get from map
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The height is read into height_tmp before leaving, and the same Building is
                // passed on as "content" to Fragment_Map.
                height_tmp = Integer.parseInt(edtxt.getText().toString());
                Bundle bundle = new Bundle();
                Fragment newFragment = new Fragment_Map();
                bundle.putSerializable("content", selectedBuilding);
                newFragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                        .replace(R.id.content_frame, newFragment, "frag_map")
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        });

        // Чекбокс и редактируемое поле
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking restores the player's own position: the height goes through
                // check_ships, X/Z are refilled from builder.player_coords and locked, and the
                // warning is recomputed. The listener is attached after setChecked(true) above, so
                // that first check never runs this while builder is still null.
                if (checkBox.isChecked()) {
                    height_tmp = builder.player_coords.y;
                    check_ships();
                    edtxt.setText("" + height_tmp);

                    npx.setEnabled(false);
                    npx.setText("" + builder.player_coords.x, TextView.BufferType.EDITABLE);
                    npz.setEnabled(false);
                    npz.setText("" + builder.player_coords.z, TextView.BufferType.EDITABLE);
                    // The warning shows when the room above the height is smaller than mHeight.
                    // With max_height 128, height 100 and mHeight 30, 128-100=28 < 30, so it
                    // shows; at height 98 the room is exactly 30 and it hides.
                    if (max_height - height_tmp < mHeight) {
                        warning.setVisibility(View.VISIBLE);
                    } else {
                        warning.setVisibility(View.INVISIBLE);
                    }
                } else {
                    npx.setEnabled(true);
                    npz.setEnabled(true);
                }

            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any manual step first switches the checkbox off, which fires the listener above
                // and unlocks X/Z, so the check that follows is then always true.
                if (checkBox.isChecked()) checkBox.setChecked(false);
                if (!checkBox.isChecked()) {
                    int value = Integer.parseInt(edtxt.getText().toString());
                    // Steps stop at max_height, so at 128 a further press leaves both the text and
                    // the warning unchanged.
                    if (value < max_height) {
                        edtxt.setText("" + (value + 1));
                        Integer a = Integer.parseInt(edtxt.getText().toString());
                        if (max_height-a < mHeight) {
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) checkBox.setChecked(false);
                if (!checkBox.isChecked()) {
                    int value = Integer.parseInt(edtxt.getText().toString());
                    // The height never goes below 0; unlike plus, the warning is recomputed even
                    // when no step was made.
                    if (value > 0) {
                        edtxt.setText("" + (value - 1));
                    }

                    Integer a = Integer.parseInt(edtxt.getText().toString());
                    if (max_height-a < mHeight) {
                        warning.setVisibility(View.VISIBLE);
                    } else {
                        warning.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        plusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Auto-repeat starts only when the checkbox is already off; returning false leaves
                // the long press unconsumed.
                if (!checkBox.isChecked()) {
                    mAutoIncrement = true;
                    repeatUpdateHandler.post(new RptUpdater());
                }
                return false;
            }
        });

        minusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!checkBox.isChecked()) {
                    mAutoDecrement = true;
                    repeatUpdateHandler.post(new RptUpdater());
                }
                return false;
            }
        });

        plusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Releasing or cancelling the touch clears the flag, which ends the RptUpdater
                // chain at its next run. The warning is refreshed on each touch event because
                // increment and decrement never update it.
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                Integer a = Integer.parseInt(edtxt.getText().toString());
                if (max_height-a < mHeight) {
                    warning.setVisibility(View.VISIBLE);
                } else {
                    warning.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        minusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Same handling as the plus button, for the decrement chain.
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }
                Integer a = Integer.parseInt(edtxt.getText().toString());
                if (max_height-a < mHeight) {
                    warning.setVisibility(View.VISIBLE);
                } else {
                    warning.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        final ImageButton ib_0 = view.findViewById(R.id.ib_0);
        // The initial backgrounds mirror rot_state, so a recreated view shows the rotation still
        // held in the field.
        if (rot_state[0]) {
            ib_0.setBackgroundResource(R.drawable.navigation_rot_0_p);
        } else {
            ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
        }

        // default
        final ImageButton ib_1 = view.findViewById(R.id.ib_1);
        if (rot_state[1]) {
            ib_1.setBackgroundResource(R.drawable.navigation_rot_1_p);
        } else {
            ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
        }

        final ImageButton ib_2 = view.findViewById(R.id.ib_2);
        if (rot_state[2]) {
            ib_2.setBackgroundResource(R.drawable.navigation_rot_2_p);
        } else {
            ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
        }

        ib_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("ROTATE: -90");
                // Selecting a rotation sets its flag, clears the other two and swaps all three
                // backgrounds to match; clicking the button that is already selected changes
                // nothing.
                if (!rot_state[0]) {
                    rot_state[0] = !rot_state[0];
                    ib_0.setBackgroundResource(R.drawable.navigation_rot_0_p);
                    ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                    ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
                    rot_state[1] = false;
                    rot_state[2] = false;
                }
            }
        });

        ib_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("ROTATE: 0");
                if (!rot_state[1]) {
                    rot_state[1] = !rot_state[1];
                    ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                    ib_1.setBackgroundResource(R.drawable.navigation_rot_1_p);
                    ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
                    rot_state[0] = false;
                    rot_state[2] = false;
                }
            }
        });

        ib_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("ROTATE: 90");
                if (!rot_state[2]) {
                    rot_state[2] = !rot_state[2];
                    ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                    ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                    ib_2.setBackgroundResource(R.drawable.navigation_rot_2_p);
                    rot_state[0] = false;
                    rot_state[1] = false;
                }
            }
        });

        return view;
    }

    /**
     * Each run makes one step and, while its flag is set, posts a fresh instance after REP_DELAY;
     * once both flags are false the chain ends without reposting. Increment is checked first, so
     * it wins if both flags are set.
     */
    class RptUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                increment();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            } else if (mAutoDecrement) {
                decrement();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            }
        }
    }

    /**
     * A single upward repeat step, capped at max_height; the warning is left to the touch
     * listener.
     */
    private void increment() {
        int value = Integer.parseInt(edtxt.getText().toString());
        if (value < max_height) {
            edtxt.setText(String.format(Locale.US, "%s", (value + 1)));
        }
    }

    /**
     * A single downward repeat step that stops at 0.
     */
    private void decrement() {
        int value = Integer.parseInt(edtxt.getText().toString());
        if (value > 0) {
            edtxt.setText(String.format(Locale.US, "%s", (value - 1)));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        System.out.println("CREATED_CHOOSE_BUILDING");
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, because onPostExecute writes into edtxt, npx,
        // npz and warning.
        map_task = new map_task();
        map_task.execute();
    }

    /**
     * Reads the world directory stored under key "directory" in the private preferences file of
     * the same name; with no stored value, or with no attached activity, it returns the default
     * "322".
     */
    String get_directory() {
        if (getActivity() != null) {
            SharedPreferences sp = getActivity().getSharedPreferences("directory", getActivity().MODE_PRIVATE);
            Log.i(TAG, sp.getString("directory", "322"));
            return sp.getString("directory", "322");
        } else {
            return "322";
        }
    }

    /**
     * Shows a cancelable dialog whose Ok button pops this fragment off the back stack; closing it
     * any other way leaves the fragment in place, and a failing popBackStack is only printed.
     */
    void send_error(String content, String err_title) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setMessage(content);
        adb.setTitle(err_title);
        adb.setCancelable(true);

        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    getFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        adb.create().show();
    }


    /**
     * Overwrites height_tmp for packs 5 and 8 using builder.player_coords.y and the table entry at
     * mPosition; other packs leave height_tmp unchanged, so callers must first set it to the
     * player's y.
     */
    void check_ships() {
        //Explicitly check height for ships
        // mPack stays null for a custom schematic, so it is compared without unboxing.
        if (Integer.valueOf(5).equals(mPack)) {
            Integer[] ship_heights = new Integer[]{4, 8, 7, 5, 5, 6, 5, 4, 8, 8, 3, 5, 6, 7, 2, 13, 7, 5, 8, 4, 3, 9, 6, 3, 9, 5, 9, 6, 7, 3, 5, 6, 3, 5, 2, 4, 8, 8, 9, 5, 4, 3, 2, 2, 12, 1, 2, 7, 1, 6, 1, 10, 8, 10, 12, 5, 10, 11, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            // With y 70 and an entry of 4, 70 > 7 holds, so height_tmp = 70-4+1 = 67; with y 6, 6
            // > 7 fails and height_tmp becomes 3.
            height_tmp = (builder.player_coords.y > ship_heights[mPosition] + 3) ? (builder.player_coords.y - ship_heights[mPosition]) + 1 : 3;
        } else if (Integer.valueOf(8).equals(mPack)) {
            Integer[] lotus_heights = new Integer[]{0, 3, 0, 7, 4, 2, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            height_tmp = (builder.player_coords.y > lotus_heights[mPosition] + 3) ? (builder.player_coords.y - lotus_heights[mPosition]) + 1 : 3;
        }

    }

    /**
     * Loads the world off the main thread: a blocking spinner in onPreExecute, Builder creation
     * and check_chunks in doInBackground, then field filling in onPostExecute.
     */
    private class map_task extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                pd = new ProgressDialog(getActivity());
                pd.setIndeterminate(true);
                // The dialog cannot be cancelled, so the user cannot reach the handlers that need
                // builder before it exists.
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
                pd.setTitle(getActivity().getString(R.string.map_wait));
                pd.setMessage(getActivity().getString(R.string.plz_wait));
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMax(1024);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (getActivity() != null) {
                // Without an attached activity nothing is loaded and builder keeps its previous
                // value.
                builder = new Builder(get_directory(), getActivity());
                builder.check_chunks();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pd.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The spinner is dismissed only while the fragment is attached; the rest also needs
            // isAdded because getString and the views require an attached fragment.
            if ((pd != null) && isAdded()) {
                pd.dismiss();
            }
            if (isAdded()) {
                height_tmp = builder.player_coords.y;
                // start_height keeps the player's raw y, taken before check_ships adjusts
                // height_tmp, and the final warning check uses it.
                final int start_height = height_tmp;
                // The two Builder flags lead to error dialogs that pop the fragment; the fields
                // are filled only when neither flag is set.
                if (builder.player_in_mcpe_ex) {
                    send_error(getString(R.string.error_1_d), getString(R.string.error_1_t));
                } else if (builder.player_in_nether_ex) {
                    send_error(getString(R.string.error_2_d), getString(R.string.error_1_t));
                } else {
                    check_ships();
                    edtxt.setText(String.format(Locale.US, "%d", height_tmp));

                    // The limit depends on builder.newversion and is set before the warning check
                    // below uses it.
                    if (builder.newversion) {
                        max_height = 256;
                    } else {
                        max_height = 128;
                    }

                    npx.setText("" + builder.player_coords.x, TextView.BufferType.EDITABLE);
                    npz.setText("" + builder.player_coords.z, TextView.BufferType.EDITABLE);
                }


                if (getActivity() != null && LocalPreferences.getBuildingLocation(getActivity()).equals("1")) {
                    // Correcting mHeight if we`re using Custom schematic
                    int[] size = builder.get_size(LocalPreferences.getSchematic(getActivity()));
                    mHeight = size[1];
                    System.out.println("BUILD_L: " + mHeight);
                }

                // Проверяем постройку на максимальную высоту и рисуем предупреждение.
                if (max_height - start_height < mHeight) {
                    warning.setVisibility(View.VISIBLE);
                }else {
                    warning.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Runs the build: a blocking spinner, then the backup and build_house in the background, then
     * either the error dialog or a move to Fragment_Result_Page.
     */
    private class build_task extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isAdded()) {
                pd = new ProgressDialog(getActivity());
                pd.setIndeterminate(true);
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
                pd.setTitle(getActivity().getString(R.string.build_wait));
                pd.setMessage(getActivity().getString(R.string.plz_wait));
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMax(100);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The backup is made before build_house writes anything.
            backup_support.create_backup();
            try {
                // A custom schematic is passed by the name stored in LocalPreferences with false
                // as the third argument; a packaged one uses the plan_ name with true.
                if (getActivity() != null && LocalPreferences.getBuildingLocation(getActivity()).equals("1")) {
                    builder.build_house(LocalPreferences.getSchematic(getActivity()), builder.player_coords, false);
                } else {
                    builder.build_house(schematic, builder.player_coords, true);
                }
                // build_house catches its own write errors and reports them in this flag.
                custom_error = builder.player_in_mcpe_ex;
            } catch (Exception e) {
                System.out.println("ERROR");
                custom_error = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // If the fragment has been detached, the result is dropped with no dialog and no
            // navigation.
            if (isAdded()) {
                pd.dismiss();
            } else {
                return;
            }


            // An error shows the dialog whose Ok pops back. Success replaces the content with the
            // result page, which gets the same Building, and resets custom_error for the next
            // build.
            if (custom_error) {
                send_error("Can't read schematic", ".schematic error");
            } else {
                Bundle bundle = new Bundle();
                Fragment newFragment = new Fragment_Result_Page();
                bundle.putSerializable("content", selectedBuilding);
                newFragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right)
                        .replace(R.id.content_frame, newFragment, "result_frag")
                        .addToBackStack(null).commitAllowingStateLoss();

                custom_error = false;
            }
        }
    }

}
