/*
 * Shows a 112 by 112 cell colour map of the world around the player, lets the user drag a
 * translucent red outline of a building's footprint over it, pick a height and one of three
 * rotations in a popup, and then runs the build in the background. onCreateView sizes the square
 * drawing area and reads the building's size, and onViewCreated starts map_task. map_task loads
 * the Builder off the UI thread, then colours the map, finds the player's cell, takes height and
 * rotation from the choose_place fragment when one exists, applies the rotation and starts the
 * draw thread. Touches stop that thread and redraw the outline from the UI thread, recording its
 * top-left cell in save_xx and save_yy. The build button turns the distance between that cell and
 * the player's cell into world coordinates and runs build_task, which backs up, builds and then
 * opens the result page or an error dialog.
 */
package com.miveno.mcbuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.miveno.mcbuilder.data.util.MapGenerator;

public class Fragment_Map extends Fragment {

    /**
     * Comes from the arguments under "content" when the stored building location is "0", and is
     * handed on unchanged to the result page after a successful build.
     */
    Building building;

    /**
     * File name of the form "plan_<pack>_<position>.schematic", built in onCreateView and used by
     * build_task whenever the stored building location is not "1".
     */
    String schematic;
    /**
     * Created in map_task.doInBackground. The build button, the popup's save button, check_ships
     * and both tasks read it, so they rely on that task having run first.
     */
    Builder builder;
    /**
     * Footprint of the outline in map cells after rotation; tmpB_w and tmpB_h keep the unrotated
     * pair that rotate() derives these from.
     */
    int build_w, build_h;
    RelativeLayout build, btnrotate;
    TextView warning;

    /**
     * Set only by rotate(): true while width and height are swapped.
     */
    boolean rotate_state;

    TextView edtxt;
    Button btnplus, btnminus;
    RelativeLayout relativeLayout;

    BackupSupport backup_support;

    /**
     * Written by build_task on its worker thread and read in its onPostExecute to choose between
     * the error dialog and the result page.
     */
    Boolean custom_error = false;

    MySurfaceView mySurfaceView;
    map_task map_task;
    /**
     * mPack and mPosition choose the schematic name and the per-position height offset in
     * check_ships; mHeight is the building's vertical size, compared against the room left under
     * max_height.
     */
    int mPosition, mPack, mHeight;
    /**
     * Runs the RptUpdater chain that keeps changing the height while plus or minus is held down.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Raised by a long click and lowered by the buttons' touch listeners on release or cancel;
     * each RptUpdater run checks them before scheduling the next one.
     */
    private boolean mAutoIncrement = false, mAutoDecrement = false;
    /**
     * Milliseconds between repeats, so a held button changes the height by about 1000 / 50 = 20
     * steps per second.
     */
    int REP_DELAY = 50;
    /**
     * Upper bound of the height field: 128 unless builder.newversion is set, in which case
     * map_task raises it to 256.
     */
    int max_height = 128;

    /**
     * Pixel size of one map cell, recomputed from the screen width in onCreateView before anything
     * is drawn.
     */
    int rect_size = 8;

    /**
     * Outline in pixels, assigned by both the draw thread and the touch handler.
     */
    Rect outline_rect;

    build_task build_task;
    ProgressDialog pd;
    /**
     * Top-left cell the draw loop puts the outline at, set once to the player's cell in map_task.
     */
    int block_x, block_y;
    /**
     * player_xx and player_yy are the player's cell on the map; height_tmp is the Y the build will
     * start at; tmpB_w and tmpB_h are the unrotated footprint.
     */
    int player_xx, player_yy, height_tmp, tmpB_w, tmpB_h;
    /**
     * Exactly one entry is true after each button handler: index 0 for the -90 choice, 1 for none,
     * 2 for +90. map_task may replace this array with the choose_place fragment's own, after which
     * both fragments share one array object.
     */
    boolean[] rot_state = new boolean[3];

    /**
     * One colour per map cell from MapGenerator, read row by row by draw_all, which needs 112 *
     * 112 = 12544 entries.
     */
    int[] colors;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.place_choose));

        final View fragment_view = inflater.inflate(R.layout.fragment_map, container, false);
        final View view = fragment_view.findViewById(R.id.root);
        mySurfaceView = new MySurfaceView(getActivity());

        relativeLayout = view.findViewById(R.id.main_draw);


        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Example for a 1080 pixel wide screen: size_dp2 = 54, size_dp = 1026, rect_size = 1026 /
        // 112 = 9 by integer division, l_size = 9 * 112 = 1008. The square therefore holds a whole
        // number of cells and leaves at least a twentieth of the width free.
        int size_dp2 = size.x / 20;

        int size_dp = size.x - size_dp2;

        rect_size = size_dp / 112;

        int l_size = rect_size * 112;

        Log.i(TAG, "===BLOCK_SIZE===" + rect_size);
        Log.i(TAG, "===Width===" + l_size);


        relativeLayout = view.findViewById(R.id.main_draw);

        // Square area of l_size pixels, centred horizontally, with half of the free strip (27
        // pixels in the example above) as top margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(l_size,
                l_size);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, size_dp2 / 2, 0, 0);
        relativeLayout.setLayoutParams(params);

        relativeLayout.addView(mySurfaceView);

        Log.i(TAG, "===Layo Width===" + relativeLayout.getWidth());

        // Shown whenever max_height minus the chosen height is smaller than mHeight, meaning the
        // building would not fit under the top of the world.
        warning = fragment_view.findViewById(R.id.frag_place_tv_4);

        build = fragment_view.findViewById(R.id.button_build);
        btnrotate = fragment_view.findViewById(R.id.button_rotate);

        backup_support = new BackupSupport();
        backup_support.init(getActivity());

        // Starts with "no rotation" selected; map_task may overwrite this with the choose_place
        // fragment's choice.
        rot_state[0] = false;
        rot_state[1] = true;
        rot_state[2] = false;

        // Opens the height and rotation popup. Both buttons stay unclickable and the shadow stays
        // up until either save or the back key closes it.
        btnrotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popup_view = inflater.inflate(R.layout.popup_frag, null);
                final ImageView shadow_image = fragment_view.findViewById(R.id.shadow_image);
                shadow_image.setVisibility(View.VISIBLE);
                shadow_image.bringToFront();
                final PopupWindow mpopup_window = new PopupWindow(popup_view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnrotate.setClickable(false);
                build.setClickable(false);
                edtxt = popup_view.findViewById(R.id.height_txt);
                btnplus = popup_view.findViewById(R.id.plus);
                btnminus = popup_view.findViewById(R.id.minus);
                // The field starts from the current height_tmp; all later changes happen in the
                // text itself until save parses it back.
                edtxt.setText("" + height_tmp);

                btnplus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: max_height 128, mHeight 20, field at 108: it becomes 109, 128 -
                        // 109 = 19 is below 20, so the warning appears.
                        int i = Integer.parseInt(edtxt.getText().toString());
                        if (i < max_height) {
                            edtxt.setText(++i + "");
                            Integer h = Integer.parseInt(edtxt.getText().toString());
                            if ((max_height - h) < mHeight) {
                                warning.setVisibility(View.VISIBLE);
                            } else {
                                warning.setVisibility(View.INVISIBLE);
                            }

                        }
                    }
                });

                btnminus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The height never goes below 0, and the warning is re-checked even when
                        // nothing changed.
                        int i = Integer.parseInt(edtxt.getText().toString());
                        if (i > 0) {
                            edtxt.setText(--i + "");
                        }
                        Integer h = Integer.parseInt(edtxt.getText().toString());
                        if ((max_height - h) < mHeight) {
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.INVISIBLE);
                        }

                    }
                });

                // Returning false leaves the long press unconsumed, so the button's click listener
                // also fires when it is released, adding one last step.
                btnplus.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mAutoIncrement = true;
                        repeatUpdateHandler.post(new RptUpdater());
                        return false;

                    }
                });

                btnminus.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mAutoDecrement = true;
                        repeatUpdateHandler.post(new RptUpdater());
                        return false;
                    }
                });

                // Clears the repeat flag on release or cancel. The warning is refreshed on every
                // touch event because RptUpdater changes the text without checking it; returning
                // false keeps the button's own click and long-click handling working.
                btnplus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                            if (mAutoIncrement) {
                                mAutoIncrement = false;
                            }
                        Integer h = Integer.parseInt(edtxt.getText().toString());
                        if ((max_height - h) < mHeight) {
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.INVISIBLE);
                        }


                        return false;
                    }
                });

                btnminus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                            if (mAutoDecrement) {
                                mAutoDecrement = false;
                            }
                        Integer h = Integer.parseInt(edtxt.getText().toString());
                        if ((max_height - h) < mHeight) {
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.INVISIBLE);
                        }
                        return false;
                    }
                });

                // Each rotation button shows its pressed (_p) drawable when its rot_state entry is
                // set, and its normal (_n) drawable otherwise.
                final ImageButton ib_0 = popup_view.findViewById(R.id.ib_0);
                if (rot_state[0]) {
                    ib_0.setBackgroundResource(R.drawable.navigation_rot_0_p);
                } else {
                    ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);

                }

                final ImageButton ib_1 = popup_view.findViewById(R.id.ib_1);
                if (rot_state[1]) {
                    ib_1.setBackgroundResource(R.drawable.navigation_rot_1_p);
                } else {
                    ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);

                }

                final ImageButton ib_2 = popup_view.findViewById(R.id.ib_2);
                if (rot_state[2]) {
                    ib_2.setBackgroundResource(R.drawable.navigation_rot_2_p);
                } else {
                    ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);

                }

                // Acts only when -90 is not already chosen. Both the -90 and +90 buttons call
                // rotate(true), which always builds from the unrotated size, so switching between
                // them keeps the swapped footprint instead of swapping back.
                ib_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("ROTATE: -90");
                        if (!rot_state[0]) {
                            rot_state[0] = !rot_state[0];
                            ib_0.setBackgroundResource(R.drawable.navigation_rot_0_p);
                            ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                            ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
                            rot_state[1] = false;
                            rot_state[2] = false;
                            rotate(true);
                        }
                    }
                });

                // rotate(false) restores the unrotated footprint from tmpB_w and tmpB_h.
                ib_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("ROTATE: 0");
                        if (!rot_state[1]) {
                            rot_state[1] = !rot_state[1];
                            ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                            ib_1.setBackgroundResource(R.drawable.navigation_rot_1_p);
                            ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
                            rot_state[0] = false;
                            rot_state[2] = false;
                            rotate(false);
                        }
                    }
                });

                ib_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("ROTATE: 90");
                        if (!rot_state[2]) {
                            rot_state[2] = !rot_state[2];
                            ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                            ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                            ib_2.setBackgroundResource(R.drawable.navigation_rot_2_p);
                            rot_state[0] = false;
                            rot_state[1] = false;
                            rotate(true);
                        }
                    }
                });

                RelativeLayout btn_save = popup_view.findViewById(R.id.save);
                // Save is the only path that copies the field into height_tmp; closing with back
                // keeps the old height but keeps any rotation already chosen.
                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        height_tmp = Integer.parseInt(edtxt.getText().toString());
                        final ImageView shadow_image = fragment_view.findViewById(R.id.shadow_image);
                        btnrotate.setClickable(true);
                        build.setClickable(true);
                        shadow_image.setVisibility(View.INVISIBLE);
                        mpopup_window.dismiss();

                        // The build button writes it again from rot_state, so a rotation
                        // closed with back is built too.
                        if (rot_state[0]) {
                            builder.rotation_state = EnumFacing.DOWN;
                        } else if (rot_state[2]) {
                            builder.rotation_state = EnumFacing.UP;
                        } else {
                            builder.rotation_state = EnumFacing.NONE;
                        }
                        try {
                            // Any exception from the cast or from return_focus is only printed, so
                            // the outline redraw below still runs.
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.return_focus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This synthetic touch on the map, at the middle
                        // of the outline whose top-left is the saved cell, redraws the outline
                        // there with the size that may have just been swapped by rotation.
                        // ACTION_DOWN leaves save_xx and save_yy unchanged.
                        MotionEvent motionEvent = MotionEvent.obtain(1L, 1L, MotionEvent.ACTION_DOWN, (save_xx + build_w / 2) * rect_size, (save_yy + build_h / 2) * rect_size, 0);
                        mySurfaceView.dispatchTouchEvent(motionEvent);
                    }
                });

                // The popup is centred over the root view; the shadow image raised above stays
                // behind it.
                mpopup_window.showAtLocation((View) fragment_view.findViewById(R.id.root), Gravity.CENTER, 0, 0);


                // Gives the fragment view focus so its key listener below receives the back key
                // while the popup is open.
                fragment_view.setFocusableInTouchMode(true);

                fragment_view.requestFocus();
                fragment_view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Closes the popup and restores the buttons without reading the height
                        // field. The back key is consumed whether or not the popup is showing.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (mpopup_window.isShowing()) {
                                final ImageView shadow_image = fragment_view.findViewById(R.id.shadow_image);
                                shadow_image.setVisibility(View.INVISIBLE);
                                mpopup_window.dismiss();
                                btnrotate.setClickable(true);
                                build.setClickable(true);
                                MainActivity mainActivity = (MainActivity) getActivity();
                                mainActivity.return_focus();
                            }

                            return true;
                        }
                        return false;
                    }
                });
            }
        });
        build.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the builder's player X and Z by the number of cells between the player's
                // cell and the outline's saved top-left cell.
                int mx = builder.player_coords.x;
                int my = builder.player_coords.z;
                Log.i(TAG, "XX: " + mx);
                Log.i(TAG, "YY: " + my);
                int delta_x = player_xx - save_xx;
                int delta_y = player_yy - save_yy;
                Log.i(TAG, "deltax: " + delta_x);
                Log.i(TAG, "deltay: " + delta_y);
                // Together these branches give delta = save - player. Example: player_xx 56,
                // save_xx 60: 56 - 60 = -4 becomes 4, so X grows by 4; save_xx 50 gives 6, which
                // becomes -6.
                if (delta_x < 0) {
                    delta_x = Math.abs(delta_x);
                } else {
                    delta_x = 0 - delta_x;
                }
                if (delta_y < 0) {
                    delta_y = Math.abs(delta_y);
                } else {
                    delta_y = 0 - delta_y;
                }
                Log.i(TAG, "DELTA_XX: " + delta_x);
                Log.i(TAG, "DELTA_YY: " + delta_y);
                // These writes change builder.player_coords itself, so each later press measures
                // its offset from the coordinates already moved here.
                builder.player_coords.x = mx + delta_x;
                builder.player_coords.z = my + delta_y;
                Log.i(TAG, "CORDS_X_WAS: " + mx);
                Log.i(TAG, "CORDS_Y_WAS: " + my);


                // The rotation shown by the outline, whether picked here or on the place screen.
                builder.rotation_state = rot_state[0] ? EnumFacing.DOWN : rot_state[2] ? EnumFacing.UP : EnumFacing.NONE;

                // The height from the popup or from choose_place becomes the build's Y just before
                // the task starts.
                build_task = new build_task();

                builder.player_coords.y = height_tmp;

                build_task.execute();
            }
        });

        // Arguments are read only when the stored building location is "0". If that is the case
        // but the arguments are missing, the fragment pops itself and returns no view.
        if (getActivity() != null) {
            if (LocalPreferences.getBuildingLocation(getActivity()).equals("0")) {

                if (getArguments() != null) {
                    building = (Building) getArguments().getSerializable("content");

                    // If either getter throws, pack and position both fall back to 0.
                    try {
                        mPack = building.getPack();
                        mPosition = building.getPosition();
                    } catch (Exception e) {
                        mPack = 0;
                        mPosition = 0;
                    }
                    Log.i(TAG, "PACK: " + mPack + " POSITION: " + mPosition);

                    // getSize is read as [0] depth, [1] width and [2] height; the location "1"
                    // path in map_task reads builder.get_size in a different order.
                    Integer integer[] = building.getSize();
                    schematic = "plan_" + mPack + "_" + mPosition + ".schematic";
                    mHeight = building.getSize()[2];
                    build_w = integer[1];
                    build_h = integer[0];
                    System.out.println("BUILD_W: " + build_w);
                    System.out.println("BUILD_H: " + build_h);
                } else {
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                    return null;
                }
            }
        }
        return fragment_view;
    }

    /**
     * Top-left cell of the outline as last placed; map_task starts it at the player's cell and
     * only ACTION_MOVE changes it.
     */
    int save_xx = 0;
    int save_yy = 0;


    /**
     * Always derives from tmpB_w and tmpB_h, so repeated calls never compound. Example: tmpB_w 10
     * and tmpB_h 6 give build_w 6 and build_h 10 for true, and 10 and 6 for false.
     */
    public void rotate(boolean a) {
        if (!a) {
            build_h = tmpB_h;
            build_w = tmpB_w;
            rotate_state = false;
        } else {
            build_h = tmpB_w;
            build_w = tmpB_h;
            rotate_state = true;
        }
    }

    /**
     * Same step and bound as the plus button but without the warning check; RptUpdater calls it
     * while the button is held.
     */
    public void increment() {
        int i = Integer.parseInt(edtxt.getText().toString());
        if (i < max_height) {
            edtxt.setText(++i + "");
        }
    }


    /**
     * Floors at 0 like the minus button; RptUpdater calls it while minus is held.
     */
    public void decrement() {
        int i = Integer.parseInt(edtxt.getText().toString());
        if (i > 0) {
            edtxt.setText(--i + "");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here, once the view exists, because the task's onPostExecute updates the warning
        // text and starts the surface view's thread.
        map_task = new map_task();
        map_task.execute();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the draw thread before the view is gone; this blocks until that thread has exited.
        mySurfaceView.onPauseMySurfaceView();
    }


    /**
     * Reads the "directory" key from the "directory" preferences file, falling back to "322" when
     * it is unset, and map_task passes it to the Builder.
     */
    String get_directory() {
        SharedPreferences preferences = getActivity().getSharedPreferences("directory", Context.MODE_PRIVATE);
        return preferences.getString("directory", "322");
    }


    /**
     * Only packs 5 and 8 change height_tmp, and they recompute it from the player's Y, replacing a
     * height taken from choose_place. Example: offset 4 and player Y 64: 64 > 7, so height_tmp =
     * 64 - 4 + 1 = 61; with Y 7 or less it becomes 3.
     */
    void check_ships() {
        int offset = 0;
        // Per-position height offsets: these buildings are placed lower than the player's level
        if (mPack == 5) {
            Integer ship_heights[] = new Integer[]{4, 8, 7, 5, 5, 6, 5, 4,
                    8, 8, 3, 5, 6, 7, 2, 13,
                    7, 5, 8, 4, 3, 9, 6, 3,
                    9, 5, 9, 6, 7, 3, 5, 6,
                    3, 5, 2, 4, 8, 8, 9, 5,
                    4, 3, 2, 2, 12, 1, 2, 7,
                    1, 6, 1, 10, 8, 10, 12, 5,
                    10, 11, 6, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0,
            };
            // A position past the end of the array throws, and the catch leaves offset at 0.
            try {
                offset = ship_heights[mPosition];
            } catch (Exception e) {
            }

            if (builder.player_coords.y > (3 + offset))
                height_tmp = builder.player_coords.y - offset + 1;
            else
                height_tmp = 3;

        } else if (mPack == 8) {
            Integer lotus_heights[] = new Integer[]{0, 3, 0, 7, 4, 2, 12, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    1, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0,
            };

            // Same lookup as for pack 5: an out-of-range position keeps offset 0.
            try {
                offset = lotus_heights[mPosition];
            } catch (Exception e) {
            }

            if (builder.player_coords.y > (3 + offset))
                height_tmp = builder.player_coords.y - offset + 1;
            else
                height_tmp = 3;
        }
    }


    /**
     * s is the message and a the title. Ok pops the back stack, while cancelling the dialog with
     * back or an outside touch leaves this screen open.
     */
    void send_error(String s, String a) {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(getActivity());
        a_builder.setMessage(s);
        a_builder.setTitle(a);
        a_builder.setCancelable(true);
        a_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getFragmentManager().popBackStack();
            }
        });
        a_builder.create().show();
    }

    /**
     * Each run schedules a fresh instance REP_DELAY later for as long as a flag stays set;
     * increment wins if both flags are set, and the chain ends on the first run that finds both
     * cleared.
     */
    class RptUpdater implements Runnable {
        @Override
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

    String TAG = "DRAW_LOG";


    /**
     * A render loop on its own thread draws the map and the outline at block_x and block_y until
     * the first touch. After that, onTouchEvent draws directly on the UI thread.
     */
    class MySurfaceView extends SurfaceView implements Runnable {

        Thread thread = null;

        volatile boolean running = false;
        Canvas canvas;

        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        volatile boolean touched = false;
        /**
         * These are evaluated when the view is built in onCreateView, before the building size is
         * read, so they start at 0; onTouchEvent overwrites them.
         */
        volatile float touched_x = build_w * rect_size;
        volatile float touched_y = build_h * rect_size;

        SurfaceHolder surfaceHolder;

        public MySurfaceView(Context context) {
            super(context);
            surfaceHolder = getHolder();
        }


        /**
         * Called at the end of map_task.onPostExecute, once colors, the footprint and block_x and
         * block_y are set.
         */
        public void onResumeMySurfaceView() {
            running = true;
            thread = new Thread(this);
            thread.start();
        }

        /**
         * This blocks the UI thread until the draw loop exits, if it was started. An interrupt only
         * repeats the join.
         */
        public void onPauseMySurfaceView() {
            // Clearing running makes the loop in run() exit on its next check, and the join then
            // waits for that.
            running = false;
            boolean retry = thread != null;
            while (retry) {
                try {
                    thread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // Redraws continuously while running and skips the frame while the surface is not
            // valid. An exception only prints a message, and the loop goes on.
            while (running == true) {
                try {
                    if (surfaceHolder.getSurface().isValid()) {
                        canvas = surfaceHolder.lockCanvas();
                        draw_all();
                        paint.setColor(Color.RED);
                        paint.setAlpha(100);
                        // Converts the outline's top-left cell and its footprint into pixels.
                        outline_rect = new Rect(Math.round(block_x) * rect_size, Math.round(block_y) * rect_size, Math.round(block_x) * rect_size + build_w * rect_size, Math.round(block_y) * rect_size + build_h * rect_size);
                        canvas.drawRect(outline_rect, paint);
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    System.out.println("Error, pause");
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touched_x = event.getX();
            touched_y = event.getY();

            // Odd building sizes get one extra cell so the outline stays centered on the touch point
            int build_down = 0;
            int build_right = 0;
            if (build_h % 2 != 0) {
                build_down = rect_size;
            }
            if (build_w % 2 != 0) {
                build_right = rect_size;
            }

            if (rotate_state) {
                outline_rect = new Rect(
                        Math.round(touched_x / rect_size) * rect_size - build_w / 2 * rect_size,
                        Math.round(touched_y / rect_size) * rect_size - build_h / 2 * rect_size,
                        Math.round(touched_x / rect_size) * rect_size + build_w / 2 * rect_size + build_right,
                        Math.round(touched_y / rect_size) * rect_size + build_h / 2 * rect_size + build_down);
            } else {
                outline_rect = new Rect(
                        Math.round(touched_x / rect_size) * rect_size - build_w / 2 * rect_size,
                        Math.round(touched_y / rect_size) * rect_size - build_h / 2 * rect_size,
                        Math.round(touched_x / rect_size) * rect_size + build_w / 2 * rect_size + build_right,
                        Math.round(touched_y / rect_size) * rect_size + build_h / 2 * rect_size + build_down);
            }

            // ACTION_DOWN and ACTION_MOVE clear running so the render thread leaves its loop, and
            // the frames drawn here are the only ones from then on.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    running = false;
                    canvas = surfaceHolder.lockCanvas();
                    draw_all();
                    paint.setColor(Color.RED);
                    paint.setAlpha(100);
                    canvas.drawRect(outline_rect, paint);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touched = true;
                    running = false;
                    canvas = surfaceHolder.lockCanvas();
                    draw_all();
                    paint.setColor(Color.RED);
                    paint.setAlpha(100);
                    canvas.drawRect(outline_rect, paint);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                    // Same snapping in cells: 11 - 7 / 2 = 8, matching the 72 pixel left edge
                    // above, so the build uses the cell the outline is drawn at.
                    save_xx = Math.round(touched_x / rect_size) - build_w / 2;
                    save_yy = Math.round(touched_y / rect_size) - build_h / 2;
                    break;
                case MotionEvent.ACTION_UP:
                    touched = false;
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    touched = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touched = false;
                    break;
            }
            return true;
        }

        /**
         * colors is read row by row: row i is the vertical axis and column j the horizontal one,
         * so the index equals i * 112 + j. Any exception, such as a missing canvas or missing
         * colours, ends the whole pass.
         */
        public void draw_all() {
            int z = 0;
            for (int i = 0; i < 112; i++) {
                for (int j = 0; j < 112; j++) {

                    try {
                        int color = colors[z];
                        paint.setColor(color);
                        Rect rect_color = new Rect(rect_size * j, rect_size * i, rect_size + (rect_size * j), rect_size + (rect_size * i));
                        canvas.drawRect(rect_color, paint);
                        z++;
                    } catch (Exception e) {
                        System.out.println("Error, app on pause: " + e.toString());
                        return;
                    }
                }
            }
        }

    }

    /**
     * Shows a spinner that cannot be cancelled while the world is loaded, then sets up the map and
     * the placement state on the UI thread.
     */
    private class map_task extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
            pd.setTitle(getActivity().getString(R.string.map_wait));
            pd.setMessage(getActivity().getString(R.string.plz_wait));
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMax(1024);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Builder construction and the chunk check run off the UI thread; everything that
            // reads builder afterwards runs in onPostExecute or later.
            builder = new Builder(get_directory(), getActivity());
            builder.check_chunks();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            pd.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            // A screen left while the world loaded has no view to draw on.
            if (!isAdded()) return;

            // The minimap bytes from the builder become one colour per cell through MapGenerator.
            byte[] pfield = builder.minimap();
            MapGenerator mapGenerator = new MapGenerator();
            colors = mapGenerator.generate(pfield);

            int coordx;
            int coordy;

            // Position of the player inside its 16-block chunk. Example: x = 37 gives 5; x = -37
            // gives -37 % 16 = -5, then 16 - 5 = 11.
            if (builder.player_coords.x >= 0) {
                coordx = Math.abs(builder.player_coords.x % 16);
            } else {
                coordx = 16 - Math.abs(builder.player_coords.x % 16);
            }

            if (builder.player_coords.z >= 0) {
                coordy = Math.abs(builder.player_coords.z % 16);
            } else {
                coordy = 16 - Math.abs(builder.player_coords.z % 16);
            }

            // The player's cell is offset by 48 from the map's top-left corner; with x = -37 that
            // is cell 59, and the outline starts there.
            block_x = 48 + coordx;
            player_xx = 48 + coordx;
            save_xx = block_x;
            block_y = 48 + coordy;
            player_yy = 48 + coordy;
            save_yy = block_y;

            height_tmp = builder.player_coords.y;

            // If no fragment has the "choose_place" tag, the lookup returns null and reading its
            // field throws, so the catch keeps the player's Y and the default rotation.
            try {
                FragmentManager fm = getFragmentManager();
                Fragment_Choose_Place f_choose_place = (Fragment_Choose_Place) fm.findFragmentByTag("choose_place");
                height_tmp = f_choose_place.height_tmp;
                rot_state = f_choose_place.rot_state;

            } catch (Exception e) {
                height_tmp = builder.player_coords.y;
            }
            check_ships();
            pd.dismiss();

            // newversion raises the height limit; this limit is used by the warning below and by
            // the popup buttons.
            if (builder.newversion) max_height = 256;
            else max_height = 128;

            if (getActivity() != null) {
                // Location "1" takes the size from the stored schematic through builder.get_size,
                // read as [0] width, [1] height and [2] depth.
                if (LocalPreferences.getBuildingLocation(getActivity()).equals("1")) {
                    int[] integer = builder.get_size(LocalPreferences.getSchematic(getActivity()));
                    build_w = integer[0];
                    build_h = integer[2];
                    mHeight = integer[1];
                    System.out.println("BUILD_W: " + build_w);
                    System.out.println("BUILD_H: " + build_h);
                    System.out.println("BUILD_L: " + (mHeight));
                }
            }

            if ((max_height - height_tmp) < mHeight) {
                warning.setVisibility(View.VISIBLE);
            } else {
                warning.setVisibility(View.INVISIBLE);
            }

            // Stores the unrotated footprint before applying rot_state, because rotate() always
            // works from this pair.
            tmpB_h = build_h;
            tmpB_w = build_w;

            if (rot_state[0]) {
                rotate(true);
            }
            if (rot_state[1]) {
                rotate(false);
            }
            if (rot_state[2]) {
                rotate(true);
            }

            // Started last, so the thread's first frame already has colours, the footprint and the
            // outline position.
            mySurfaceView.onResumeMySurfaceView();
        }
    }

    /**
     * Shows a spinner that cannot be cancelled, backs up, builds the schematic at
     * builder.player_coords and then leaves for the result page or shows an error.
     */
    private class build_task extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
            pd.setTitle(getActivity().getString(R.string.build_wait));
            pd.setMessage(getActivity().getString(R.string.plz_wait));
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMax(1024);
            pd.show();
            Log.i(TAG, "CORDS_X_NOW: " + builder.player_coords.x);
            Log.i(TAG, "CORDS_Y_NOW: " + builder.player_coords.z);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The backup runs before any build call, whichever schematic is used.
            backup_support.create_backup();
            try {
                Log.i(TAG, "CORDS_X_NOW:  " + builder.player_coords.x);
                Log.i(TAG, "CORDS_Y_NOW:  " + builder.player_coords.z);

                // A stored location of "1" builds the schematic named in preferences with false as
                // the last argument; otherwise the plan file is built with true.
                if (getActivity() != null && LocalPreferences.getBuildingLocation(getActivity()).equals("1")) {
                    builder.build_house(LocalPreferences.getSchematic(getActivity()), builder.player_coords, false);
                } else {
                    builder.build_house(schematic, builder.player_coords, true);
                }
                // build_house catches its own write errors and reports them in this flag.
                custom_error = builder.player_in_mcpe_ex;
                return null;
            } catch (Exception e) {
                System.out.println("ERROR");
                custom_error = true;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            pd.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            // If the fragment is no longer attached, the task returns without dismissing the
            // spinner or navigating.
            if (isAdded()) {
                pd.dismiss();
            } else {
                return;
            }
            // On success the same Building goes to the result page. commitAllowingStateLoss lets
            // the replacement go through even after the activity has saved its state.
            if (custom_error) {
                send_error("Can't read schematic", ".schematic error");
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("content", building);
                Fragment_Result_Page result_page = new Fragment_Result_Page();
                result_page.setArguments(bundle);
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).replace(R.id.content_frame, result_page).addToBackStack(null).commitAllowingStateLoss();
                custom_error = false;
            }
        }
    }
}
