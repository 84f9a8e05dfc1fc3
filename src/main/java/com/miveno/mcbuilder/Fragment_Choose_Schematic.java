/*
 * Lists the .schematic files in the Schematic folder on external storage and lets the user pick
 * one to build. start_search creates that folder if it is missing. It then fills a SimpleAdapter
 * with each file's name and last change time, and sets a status TextView to a found or not-found
 * message. A tap stores the chosen file's full path and a building-location value through
 * LocalPreferences, then opens Fragment_Choose_Map.
 */
package com.miveno.mcbuilder;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miveno.mcbuilder.data.LocalPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class Fragment_Choose_Schematic extends Fragment {


    private static final String TITLE = "name";
    private static final String UPDATE = "description";
    ArrayList<HashMap<String, Object>> mList;
    View view;
    String[] names; //String of all map titles
    Boolean error = false;
    TextView tv1;
    String directory;


    public Fragment_Choose_Schematic() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_choose_schematic, container, false);

        //change action bar text
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.toolbar_tittle.setText(getActivity().getString(R.string.pro_function_4));

        tv1 = view.findViewById(R.id.schematic_tv);

        // start_search runs here and again in onResume, so the first display scans the folder
        // twice.
        start_search();

        return view;
    }

    @Override
    public void onResume() {
        start_search();
        super.onResume();
    }

    //read schematics
    void start_search(){

        File schematicDir = new File(Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/Schematic/");
        boolean schematic = true;

        if (!schematicDir.exists()) {
            // If the folder cannot be created, schematic stays false and nothing below runs,
            // leaving tv1 and the list as they were.
            schematic = schematicDir.mkdirs();
        }

        if (schematic) {

            // default folder
            File yourDir = new File(Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/Schematic");
            File[] files = yourDir.listFiles();

            // Reached when the folder exists but is empty or can't be listed.
            if (files == null || files.length == 0) {

                //no schematics found
                tv1.setText(getString(R.string.pro_function_3));

            } else {

                tv1.setText(getString(R.string.pro_function_2));

                //all file paths
                String[] f_paths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    f_paths[i] = files[i].toString();
                }
                //path parts of a file
                String[] f_names;

                //array split
                String split_p;

                //count the list of schematics
                int len = 0;
                // First pass only counts .schematic files so tittles can be sized exactly; the
                // second pass repeats the same test to fill it.
                for (int i = 0; i < files.length; i++) {
                    split_p = f_paths[i].toString();
                    f_names = split_p.split("/");
                    String b = f_names[f_names.length - 1];
                    String[] split_r = b.split("\\.");
                    // The last dot-separated part is the extension: "house.schematic" splits into
                    // ["house", "schematic"] and is kept, while "house.txt" gives "txt" and is
                    // skipped.
                    String real = split_r[split_r.length - 1];
                    if (real.equals("schematic")) {
                        len += 1;
                    }
                }
                //final array of name
                String[] tittles = new String[len];

                //final list
                int k = 0;
                mList = new ArrayList<>();
                names = new String[files.length];
                // k advances only on matches, so tittles[k] and mList row k always describe the
                // same file.
                for (int i = 0; i < files.length; i++) {
                    split_p = f_paths[i].toString();
                    f_names = split_p.split("/");
                    String b = f_names[f_names.length - 1];
                    String[] split_r = b.split("\\.");
                    String real = split_r[split_r.length - 1];
                    if (real.equals("schematic")) {
                        // The title is the name before the extension, so "old.house.schematic"
                        // gives "old.house".
                        tittles[k] = b.substring(0, b.lastIndexOf("."));
                        System.out.println("Final List Of Names: " + tittles[k]);

                        // The path is rebuilt from the title, which gives back the file's name
                        // because the title is the name without its final extension.
                        File file = new File(Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/Schematic/" + tittles[k] + ".schematic");
                        Date lastModDate = new Date(file.lastModified());

                        // Example: a change on 5 March 2021 at 14:07:09 shows as "05/03/21
                        // 14:07:09".
                        SimpleDateFormat fm = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
                        String formatter = fm.format(lastModDate);
                        HashMap<String, Object> hm = new HashMap<>();
                        hm.put(TITLE, tittles[k]);
                        hm.put(UPDATE, getString(R.string.last_backup) + " " + formatter);
                        mList.add(hm);

                        //jump to next
                        k += 1;

                    }
                }

                // The folder had files, but none ended in .schematic, so the not-found text
                // replaces the one set above.
                if (len == 0) {
                    tv1.setText(getString(R.string.pro_function_3));
                }

                // Final copy so the click listener can map a list position to its title.
                final String[] files_final = tittles;

                SimpleAdapter adapter = new SimpleAdapter(getActivity(), mList, R.layout.fragment_choose_map_item,
                        new String[]{TITLE, UPDATE}, new int[]{R.id.text1, R.id.text2});

                ListView lv = view.findViewById(R.id.frag_schematic_lv);
                lv.setAdapter(adapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Full path of the tapped file, built the same way as for its date above.
                        directory = Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/Schematic/" + files_final[position] + ".schematic";


                        LocalPreferences.setSchematic(getActivity(), directory);
                        // Stores "1" as the building location; Fragment_Pick_Building stores "0"
                        // under the same setting.
                        LocalPreferences.setBuildingLocation(getActivity(), "1");

                        System.out.println("SAVED DIR: " + directory);

                        // An empty bundle: the map screen gets no building under "content".
                        Bundle bundle = new Bundle();

                        Fragment fragment = new Fragment_Choose_Map();
                        fragment.setArguments(bundle);

                        getFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                                .replace(R.id.content_frame, fragment).addToBackStack(null)
                                .commit();

                    }
                });

            }

        }
    }

}
