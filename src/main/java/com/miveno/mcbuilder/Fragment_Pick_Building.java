/*
 * Shows one building in detail and starts the steps for placing it in a world. onCreateView reads
 * the Building passed under "content", picks a layout by pack, loads its picture and a square
 * Draw2D preview, and sets up the favourite toggle. Favourites are one comma-separated string in
 * LocalPreferences, and the toggle edits it directly. The continue button may request write
 * permission. If the saved storage location is the application one, it offers to switch it to
 * external. Either way it then opens Fragment_Choose_Map with the same building.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.miveno.mcbuilder.data.LocalPreferences;
import com.miveno.mcbuilder.data.model.Building;
import com.miveno.mcbuilder.data.util.Alerts;
import com.miveno.mcbuilder.data.util.Draw2D;
import com.miveno.mcbuilder.data.util.StorageLocation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class Fragment_Pick_Building extends Fragment {
/**
 * Favourites string as last read from LocalPreferences; reloaded after each toggle so the next
 * edit starts from the stored value.
 */
String saved;

    /**
     * This building's favourite entry, "pack-position,", for example "3-12,".
     */
    public String NewFav;
    /**
     * Whether NewFav is in saved; decides whether the next toggle removes or appends the entry.
     */
    public boolean match;



    private Building mContentObject;

    Fragment fragment = null;

    private final static String TAG = "Fragment_Pick_Building";

    StorageLocation sl;

    public Fragment_Pick_Building() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        if (getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.toolbar_tittle.setText(getActivity().getString(R.string.build_detail));
        }

        if (getArguments() != null) {

            mContentObject = (Building) getArguments().getSerializable("content"); //required serializable to get data from last fragment

        } else {

            //double safety
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
            // No arguments means no building to show, so the screen is popped and returns no view.
            return null;

        }

        // Pack 10 uses its own layout, which also holds a description; the same test later loads
        // that text and anchors the preview.
        if (mContentObject.getPack() == 10) {
            view = inflater.inflate(R.layout.fragment_pick_building_w_d, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_pick_building, container, false);
        }


        // Resets the building-location setting to "0" each time this screen builds its view; the
        // schematic screen stores "1" instead.
        LocalPreferences.setBuildingLocation(getActivity(), "0");

        ImageView img = view.findViewById(R.id.frag_pick_iv);
        TextView txt = view.findViewById(R.id.frag_pick_tv);

        // Offline mode reads a local file first; otherwise the image URL is tried from cache only.
        // Both fall back to a normal load of the URL.
        if (MainActivity.isOffline) load_image_offline(getActivity(), img, mContentObject);
        else load_image_online(getActivity(), img, mContentObject);

        txt.setText(mContentObject.getName());

        if (mContentObject.getPack() == 10) {
            //load description
            TextView dsc = view.findViewById(R.id.description_txt);
            // The description is looked up by name: pack 10, position 4 gives the string resource
            // "description_10_4".
            int description_id = this.getActivity().getResources().getIdentifier("description_" + mContentObject.getPack() + '_' + mContentObject.getPosition(), "string", getActivity().getPackageName());
            dsc.setText(getActivity().getString(description_id));
        }



        Log.i(TAG, "Text: " + mContentObject.getName());
        Log.i(TAG, "Image: " + mContentObject.getImage());

        RelativeLayout layout = view.findViewById(R.id.relative);
        Draw2D ba = new Draw2D(getActivity(), mContentObject.getSize());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        //square preview of a third of the screen width
        int width = size.x / 3;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);

        if (mContentObject.getPack() == 10) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.about_building);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.relativeLayout);
        }

        // In landscape the preview sits beside R.id.relativeLayout, aligned to its top, with right
        // and bottom margins; in portrait it gets the same margin on all four sides.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayout);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.relativeLayout);
            layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.pick_bg_margin),(int) getResources().getDimension(R.dimen.pick_bg_margin));
        } else {
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.pick_bg_margin),(int) getResources().getDimension(R.dimen.pick_bg_margin),(int) getResources().getDimension(R.dimen.pick_bg_margin),(int) getResources().getDimension(R.dimen.pick_bg_margin));
        }

        layout.setLayoutParams(layoutParams);
        layout.addView(ba);

        RelativeLayout RelativeLayout1 = view.findViewById(R.id.frag_pick_btn_1);

        // Pack 3, position 12 gives "3-12,".
        NewFav = mContentObject.getPack() + "-" + mContentObject.getPosition() + ",";

        saved = LocalPreferences.getFavArray(getActivity());

        Log.i(TAG, "Fav_array_first_load: " + saved);

        // The required leading comma keeps "13-12," from matching "3-12,": ",5-1,3-12," matches,
        // but ",13-12," does not.
        match = saved.matches(".*," + NewFav+ ".*");

        MaterialFavoriteButton favorite = view.findViewById(R.id.add_fav_btn);

        if (match) {
            // The second argument turns off the animation, so a building that is already a
            // favourite just shows as marked.
            favorite.setFavorite(true, false);
        } else{
            favorite.setFavorite(false);
        }
        //fav button

        favorite.setOnFavoriteChangeListener(
                 new MaterialFavoriteButton.OnFavoriteChangeListener() {
                     @Override
                     public void onFavoriteChanged(MaterialFavoriteButton buttonView, boolean favorite) {
                         if (getActivity() != null) {
                             if (match) {

                                 // Removal swaps ",3-12," for ",", so ",5-1,3-12,7-2," becomes
                                 // ",5-1,7-2,".
                                 String newArray = saved.replace("," + NewFav, ",");
                                 LocalPreferences.setFavArray(getActivity(), newArray);
                                 match = !match;
                                 System.out.println("Removed Item " + newArray);
                             } else {

                                 // Appends the entry; the string ends with a comma, so the new
                                 // entry also gets the leading comma that the match check needs.
                                 String newArray = saved + NewFav;
                                 LocalPreferences.setFavArray(getActivity(), newArray);
                                 match = !match;

                                 System.out.println("Added Item " + newArray);
                             }
                             //reload saved favourites and mark them as changed
                             saved = LocalPreferences.getFavArray(getActivity());
                             MainActivity mainActivity = (MainActivity) getActivity();
                             // Marks favourites as changed on MainActivity.
                             mainActivity.fav_checked = true;
                         }
                     }
                 }
        );

        RelativeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request is started but not waited for; the location check and
                // navigation below run right away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!MainActivity.checkAccess()) {
                        if (getActivity() != null) {
                            Log.i(TAG, "Checking write permissions...");
                            ((MainActivity) getActivity()).requestPermission();
                        }
                    }
                }
                // With an external location, or when the check itself fails, the user goes
                // straight on; otherwise an alert is shown first.
                if (check_location()){
                    go_next();
                }
                else{
                    Alerts.showStorageAlert(getActivity(), new Alerts.OnDialogResult() {
                        @Override
                        public void onOkResult() {
                            set_location();
                            go_next();
                        }

                        @Override
                        public void onCancelResult() {
                            // Cancelling the alert keeps the current location and still goes on.
                            go_next();
                        }
                    });
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        System.out.println("CREATED_PICK_BUILDING");

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns false only when StorageLocation reports APPLICATION; an exception counts as true, so
     * no alert is shown.
     */
    private boolean check_location(){
        try {
            sl = new StorageLocation();
            if(sl.get_location() == StorageLocation.Storage.APPLICATION) return false;
            else return true;
        }
        catch (Exception ignored) { }
        return true;
    }

    /**
     * Failures are only logged; go_next still runs after this in the alert's OK path.
     */
    private void set_location(){
        try {
            sl = new StorageLocation();
            sl.set_location(StorageLocation.Storage.EXTERNAL);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes the same building under "content", which Fragment_Choose_Map requires, and adds this
     * step to the back stack.
     */
    private void go_next(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", mContentObject); //send data to next fragment


        fragment = new Fragment_Choose_Map();
        fragment.setArguments(bundle);

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                .replace(R.id.content_frame, fragment, "voed").addToBackStack(null)
                .commit();

    }

    private void load_image_offline(Context context, ImageView imageView, Building building) {
        // Local file named by zero-padded pack and position: pack 3, position 7 gives
        // "img_03_007.jpg" in img_offline under the app's files directory.
        File imgFile = new  File(context.getFilesDir() + File.separator + "img_offline" + File.separator + "img_" + String.format("%02d", building.getPack()) + "_" + String.format("%03d", building.getPosition()) + ".jpg");
        Picasso.get()
                .load(imgFile)
                .into(imageView, new Callback()
                {
                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onError(Exception e) {
                        // Local file missing or unreadable: loads the image URL instead, with a
                        // placeholder while loading and frag_pack on failure.
                        Picasso.get()
                                .load(building.getImage())
                                .placeholder(R.drawable.bg_placeholder_half)
                                .error(R.drawable.frag_pack)
                                .into(imageView);
                    }
                });
    }

    private void load_image_online(Context context, ImageView imageView, Building building) {
        Picasso.get()
                .load(building.getImage())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(imageView, new Callback()
                {
                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onError(Exception e) {
                        Picasso.get()
                                .load(building.getImage())
                                .placeholder(R.drawable.bg_placeholder_half)
                                .error(R.drawable.frag_pack)
                                .into(imageView);
                    }
                });
    }
}
