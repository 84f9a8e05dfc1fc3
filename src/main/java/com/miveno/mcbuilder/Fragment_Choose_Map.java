/*
 * Lists the Minecraft worlds found on external storage so the user can pick one for the building
 * chosen on the previous screen. onCreateView only reads that building from the arguments; each
 * onResume runs main_search, which scans the default worlds folder and falls back to a folder
 * picked earlier through the file picker. Each subfolder holding a level.dat becomes one list row,
 * sorted by that file's last change, newest first. A tap saves the world's name and its db folder
 * to SharedPreferences and opens Fragment_Choose_Place with the same building. When no world is
 * found, a blocking CustomDialog is shown, and onPause dismisses it.
 */
package com.miveno.mcbuilder;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.miveno.mcbuilder.data.model.Building;
import com.miveno.mcbuilder.data.model.MapItem;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class Fragment_Choose_Map extends Fragment {

    /**
     * Error dialog from the latest send_error call; each call replaces it, and onPause dismisses
     * whichever one is current.
     */
    CustomDialog cdd;
    ArrayList<HashMap<String, Object>> mList;
    View view;
    /**
     * Indexed by folder position in the scan, not by list row, so slots for folders without a
     * level.dat stay null.
     */
    String[] names; //String of all map titles
    /**
     * Kept across picker results, so the value set by an earlier pick stays until a new one
     * replaces it.
     */
    Uri location;

    //request code of the file picker
    int FILE_CODE = 1;



    /**
     * Only passed on to Fragment_Choose_Place when a world is tapped; this screen does not read
     * it.
     */
    private Building b; //building passed from the previous fragment
    /**
     * TITLE and UPDATE are the row map keys that the SimpleAdapter binds to R.id.text1 and
     * R.id.text2.
     */
    private static final String TITLE = "name";
    private static final String UPDATE = "description";
    private final String TAG = "Fragment_Choose_Map";



    public Fragment_Choose_Map() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_choose_map, container, false);

        //change action bar text
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.toolbar_tittle.setText(getActivity().getString(R.string.map_choose));

        // An empty Bundle still passes this check; getSerializable then returns null for the
        // missing "content" key, so b is null.
        if (getArguments() != null) {

            b = (Building) getArguments().getSerializable("content"); //required serializable to get data from last fragment

        } else {

            //double safety
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
            // Returns no view after popping this screen off the back stack.
            return null;

        }

        return view;
    }

    //search maps again every time the fragment is shown
    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume so the list matches the folders as they are now, for example
        // after the user returns from the file picker.
        main_search();
    }

    //dismiss the error dialog if it is shown
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Checked because cdd is only set once send_error has run.
            if (cdd != null) {
                cdd.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //open file picker to select map manually
    void open_file_picker() {
        Intent intent = new Intent(getActivity(), FilePickerActivity.class);
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        intent.putExtra("nononsense.intent.MODE", 1);
        intent.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
        // The chosen path comes back in onActivityResult under FILE_CODE.
        startActivityForResult(intent, FILE_CODE);
    }

    //show error dialog
    void send_error() {

        // A new dialog for every call; non-cancelable, so the user can only leave it through its
        // own controls.
        cdd = new CustomDialog(getActivity(), getActivity(), getFragmentManager(), this);
        cdd.setCancelable(false);
        cdd.show();

    }

    //save directory
    public void save(String tempo) {
        // Each of the four save methods writes to its own preferences file under a key with the
        // same name; apply() writes in the background.
        SharedPreferences sharedPREF = getActivity().getSharedPreferences("directory", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPREF.edit();
        editor.putString("directory", tempo);
        editor.apply();
    }

    //save map name
    public void save_n(String ne) {
        SharedPreferences sharedPREF = getActivity().getSharedPreferences("name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPREF.edit();
        editor.putString("name", ne);
        editor.apply();
    }

    //save game default(global) path
    public void save_global_path(String path) {
        SharedPreferences sharedPREF = getActivity().getSharedPreferences("global_path", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPREF.edit();
        editor.putString("global_path", path);
        editor.apply();
    }

    //save path on manual selection
    public void save_path(String path) {
        SharedPreferences sharedPREF = getActivity().getSharedPreferences("custom_path", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPREF.edit();
        editor.putString("custom_path", path); //add path
        editor.apply();
    }

    //get saved manual(custom) path
    String get_path(){

        SharedPreferences sharedPREF = getActivity().getSharedPreferences("custom_path", Context.MODE_PRIVATE);
        // With nothing saved, "0" is returned and main_search tries it as a relative path.
        return sharedPREF.getString("custom_path", "0");
    }

    //files picker return
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from this fragment's picker that came back OK update location.
        if (requestCode == FILE_CODE && resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                // Multiple files were selected
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        // Only the last item is kept, since location holds one Uri.
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item path = clipData.getItemAt(i);
                            location = path.getUri();
                        }
                    }
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");
                    if (paths != null) {
                        for (String path : paths) {
                            location = Uri.parse(path);
                        }
                    }
                }
            } else {
                // A single file was selected
                location = data.getData();
            }
        }

        //Log file path
        if (location != null) {

            // Runs whenever location is set, including after a result that was not OK if an
            // earlier pick already set it.
            Log.i(TAG, "Activity result: " + location.toString());

            //Save map location path
            save_path("file".equals(location.getScheme()) ? location.getPath() : Utils.getFileForUri(location).getPath());
        }
    }


    //read maps
    void main_search(){

        // Set to false only when both the default and the custom folder list no entries.
        boolean maps_exist = true; //check
        final ArrayList<MapItem> all_maps = new ArrayList<>();

        Log.i(TAG, "===Starting===");

        // default folder
        File yourDir = new File(Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/minecraftWorlds");
        Log.i(TAG, "Try default dir: " + yourDir.toString());

        File[] files = yourDir.listFiles();

        if (files == null || files.length == 0) {
            Log.i(TAG, "Error default!");

            //custom folder
            yourDir = new File(get_path());
            Log.i(TAG, "Try custom dir: " + yourDir.toString());

            files = yourDir.listFiles();

            if (files == null || files.length == 0) {
                // The error dialog is shown here, and the scan below is skipped.
                maps_exist = false; //if both null - activity error, maps not found
                send_error();
                Log.i(TAG, "Maps not found!");
            } else {
                Log.i(TAG, "Success custom!");
                mList = new ArrayList<>();
                names = new String[files.length];
            }

        } else {
            Log.i(TAG, "Success default!");
            mList = new ArrayList<>();
            names = new String[files.length];
        }

        if (maps_exist) {

            try {

                Log.i(TAG, "Folder not empty, searching maps");

                // Counts only folders holding a level.dat; the row list and the error check both
                // depend on this count.
                int maps = 0;
                for (int i = 0; i < files.length; i++) {

                    // A folder counts as a world only if it holds a level.dat; other files and
                    // folders are skipped.
                    File levelDAT = new File(files[i].toString() + "/level.dat");

                    if (levelDAT.exists()) {

                        maps++;

                        File file = new File(files[i].toString() + "/levelname.txt");
                        StringBuilder text = new StringBuilder();
                        String name_map;

                        //date of last edit
                        File file2 = new File(files[i].toString() + "/level.dat");
                        // The row date comes from level.dat's modification time, which also sets
                        // the sort order below.
                        Date lastModDate = new Date(file2.lastModified());



                        try {
                            BufferedReader br = new BufferedReader(new FileReader(file));
                            String line;

                            // Lines are joined with no separator, so a one-line levelname.txt
                            // gives its text unchanged.
                            while ((line = br.readLine()) != null) {
                                text.append(line);
                            }
                            br.close();
                            name_map = text.toString();
                        }
                        catch (Exception e) {

                            e.printStackTrace();
                            name_map = files[i].toString().replaceFirst(".*/(\\w+).*","$1");

                        }


                        //put data
                        MapItem map = new MapItem(getActivity());
                        map.setTittle(name_map);
                        map.setDateTime(lastModDate);
                        map.setFile(files[i]);

                        Log.i(TAG, "Path: " + files[i]);
                        Log.i(TAG, "Tittle:" + name_map);

                        all_maps.add(map);
                        // Uses the folder index i, not the count of worlds found.
                        names[i] = name_map;
                    }

                }
                // Every folder lacked a level.dat, so the error dialog is shown just as when both
                // folders are empty.
                if (maps == 0) {

                    Log.i(TAG, "No maps in folder, showing error");
                    send_error();

                } else {

                    Log.i(TAG, "Maps found, show");
                    Log.i(TAG, "Saving global path: " + yourDir.toString());
                    // Stores whichever folder succeeded, default or custom.
                    save_global_path(yourDir.toString());


                    // sort list comparator
                    Collections.sort(all_maps, new Comparator<MapItem>() {
                        @Override
                        public int compare(MapItem item1, MapItem item2) {
                            // item2 is compared against item1, giving descending order: the most
                            // recently changed world comes first.
                            return (item2.getDateTime()).compareTo(item1.getDateTime());
                        }
                    });

                    //full map info
                    for (int i=0; i<all_maps.size(); i++){

                        HashMap<String, Object> hm = new HashMap<>();
                        hm.put(TITLE, all_maps.get(i).getTittle());

                        // The row's second line joins three strings around the MapItem's time
                        // text, with a single space before the last one.
                        hm.put(UPDATE, getString(R.string.last_game) + getString(R.string.last_game_a_pref) + all_maps.get(i).getTime() + " " + getString(R.string.last_game_a));

                        mList.add(hm);

                    }


                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), mList, R.layout.fragment_choose_map_item,
                            new String[]{TITLE, UPDATE}, new int[]{R.id.text1, R.id.text2});

                    ListView lv = view.findViewById(R.id.frag_choose_lv);
                    lv.setAdapter(adapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // position indexes all_maps directly, which is valid because mList was
                            // built from the sorted all_maps in the same order.
                            save_n(all_maps.get(position).getTittle()); //Name

                            // The saved directory is the world folder plus "/db/", not the world
                            // folder itself.
                            save(all_maps.get(position).getFile() + "/db/"); //Directory

                            Log.i(TAG, "===Perform click===");
                            Log.i(TAG, "OnClick_save_n_(name): " + all_maps.get(position).getTittle());
                            Log.i(TAG, "OnClick_save_(directory): " + all_maps.get(position).getFile() + "/db/");

                            Bundle bundle = new Bundle();
                            // The building from the arguments is handed on under the same
                            // "content" key.
                            bundle.putSerializable("content", b); //send data to next fragment

                            Fragment fragment = new Fragment_Choose_Place();
                            fragment.setArguments(bundle);

                            getFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                                    .replace(R.id.content_frame, fragment, "choose_place").addToBackStack(null)
                                    .commit();

                        }
                    });

                }

            } catch (Exception e) {

                // Any exception during the scan leaves the list unchanged after it is logged; no
                // dialog is shown.
                e.printStackTrace();
            }

        }
    }

}
