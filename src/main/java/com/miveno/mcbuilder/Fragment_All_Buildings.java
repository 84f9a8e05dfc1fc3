/*
 * Builds a catalogue of buildings from the bundled asset document.json and shows it as a 12-page
 * ViewPager with tabs. On each view creation, load_arrays parses keys pack_0 to pack_10 into
 * global_array indices 0 to 10. It gathers every building flagged as favourite into an extra list
 * at index 11, and sorts each pack by descending priority. Page 0 shows that favourites list and
 * page p shows pack p - 1. Tapping a grid cell remembers its position in index_scroll and opens
 * Fragment_Pick_Building with the chosen Building. The fav_checked flag on MainActivity asks the
 * next pack page that is built to re-read favourite flags from LocalPreferences.
 */
package com.miveno.mcbuilder;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miveno.mcbuilder.data.LocalPreferences;
import com.miveno.mcbuilder.data.model.Building;
import com.miveno.mcbuilder.view.SlidingTabLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*---------------------- This fragment is main page ----------------------*/
public class Fragment_All_Buildings extends Fragment {

    private static final String TAG = "Fragment_All_Buildings";
    /**
     * Kept as a field so the click listener can read the current page and pick the matching list
     * in global_array.
     */
    private ViewPager mViewPager;
    /**
     * Indices 0 to packs-1 hold the packs in the order of their JSON keys, and index packs holds
     * the favourites. The field outlives the fragment's view, so load_arrays clears it before each
     * rebuild.
     */
    private ArrayList<ArrayList<Building>> global_array = new ArrayList<ArrayList<Building>>();
    /**
     * Number of pack_i keys read from the document, and also the index of the favourites list in
     * global_array; getCount returns packs + 1.
     */
    private int packs = 11;
    /**
     * Grid position of the last tapped item. The next page whose grid is set up scrolls to it and
     * then resets it to 0, so only that one page reuses it.
     */
    private int index_scroll;

    // ******************** Overrides ********************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_all_buildings, container, false);
        //required: set toolbar tittle
        if(getActivity()!=null){((MainActivity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.interface_main_page));}
        // Data must be loaded before onViewCreated sets the pager adapter, because instantiateItem
        // reads global_array directly.
        load_arrays();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //setup viewPager
        mViewPager = view.findViewById(R.id.viewpager);
        // The adapter builds each page's grid on demand from global_array, which load_arrays has
        // already filled during onCreateView.
        mViewPager.setAdapter(new SamplePagerAdapter());

        //setup slidingTabLayout
        SlidingTabLayout mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        // The tab strip takes its labels from the adapter's getPageTitle. The pager then opens on
        // page 1, the first pack, rather than the favourites page.
        mSlidingTabLayout.setViewPager(mViewPager);

        //setup current pack
        mViewPager.setCurrentItem(1);
    }

    // ******************** Other ********************

    private void load_arrays() { //converts document.json data to Building objects > adds to arrays
        // Without this, a second onCreateView (for example after returning from the back stack)
        // would append another 12 lists and shift every index.
        global_array.clear();
        try {
            // loadJSONFromAssets returns null when there is no activity or the read fails; parsing
            // then throws, the outer catch swallows it, and global_array stays empty.
            JSONObject obj = new JSONObject(loadJSONFromAssets());

            // Default when detached: a lone comma holds no ",pack-position," entry, so no building
            // is marked favourite.
            String buffer = ",";
            if (getActivity() != null) {
                // Favourites are kept as one comma-delimited string of pack-position pairs, as the
                // matching string built below shows, e.g. ",3-12,5-7,".
                buffer = LocalPreferences.getFavArray(getActivity());
            }

            // Collects favourites across all packs in pack order, then document order. It becomes
            // the last list of global_array and is not sorted afterwards.
            ArrayList<Building> buffer_arr = new ArrayList<>();

            for (int i = 0; i < packs; i++) {
                ArrayList<Building> sample = new ArrayList<>();
                // A missing or malformed pack_i only ends that pack: the partly filled sample is
                // still added below, so list index keeps matching the loop index.
                try {
                    JSONArray m_jArry = obj.getJSONArray("pack_" + i);
                    for (int ii = 0; ii < m_jArry.length(); ii++) {
                        JSONObject jo_inside = m_jArry.getJSONObject(ii);
                        Building obj_buildings = new Building();
                        // The Russian name is used only when the locale string is exactly ru_RU
                        // and translatable is true. A missing translatable key throws
                        // JSONException and drops the rest of this pack.
                        if (Locale.getDefault().toString().equals("ru_RU") && jo_inside.getBoolean("translatable")) {
                            obj_buildings.setName(jo_inside.getString("name_ru"));
                        } else {
                            obj_buildings.setName(jo_inside.getString("name"));
                        }
                        obj_buildings.setId(jo_inside.getString("id"));
                        // Pack and position come from the id text, not from the loop index: id
                        // "3_12" gives pack 3 and position 12. An id without an underscore throws
                        // ArrayIndexOutOfBoundsException, which escapes the inner catch and is
                        // caught by the outer one.
                        obj_buildings.setPack(Integer.parseInt(obj_buildings.getId().split("_")[0]));
                        obj_buildings.setPosition(Integer.parseInt(obj_buildings.getId().split("_")[1]));

                        JSONArray size_arr = jo_inside.getJSONArray("size");
                        // Room for exactly three dimensions. A shorter size array leaves trailing
                        // nulls, and a longer one throws ArrayIndexOutOfBoundsException, which the
                        // outer catch swallows, ending the whole load.
                        Integer[] size_int = new Integer[3];
                        for (int j = 0; j < size_arr.length(); j++) {
                            size_int[j] = size_arr.getInt(j);
                        }
                        obj_buildings.setSize(size_int);

                        //building -> favourite
                        String matching = "," + obj_buildings.getPack() + "-" + obj_buildings.getPosition() + ",";

                        // String.matches must match the whole string, so the .* on both sides turn
                        // it into a contains test. The pattern holds only digits, commas and a
                        // hyphen outside brackets, which regex reads literally.
                        if (buffer.matches(".*" + matching + ".*")) {
                            obj_buildings.setFavourite(true);
                        } else {
                            obj_buildings.setFavourite(false);
                        }
                        // Priority is the key for the descending sort after all packs are loaded.
                        obj_buildings.setPriority(jo_inside.getInt("priority"));

                        //adding image to building
                        String right_pack = "";
                        // Pack number is zero-padded to two digits: 3 becomes "03", while 10 stays
                        // "10".
                        if (obj_buildings.getPack() < 10)
                            right_pack += "0";
                        right_pack += obj_buildings.getPack();
                        String right_pos = "";
                        // Position is zero-padded to three digits: 7 becomes "007", 42 becomes
                        // "042", 123 stays "123". Pack 3, position 12 gives img_03_012.jpg.
                        if (obj_buildings.getPosition() > 9 && obj_buildings.getPosition() < 100)
                            right_pos += "0";
                        if (obj_buildings.getPosition() < 10)
                            right_pos += "00";
                        right_pos += obj_buildings.getPosition();
                        obj_buildings.setImage("https://www.builder-images.example/BUILDER/TEST/img_" + right_pack + "_" + right_pos + ".jpg");
                        // Same file name on a second host, stored separately on the Building.
                        obj_buildings.setImage_2("https://srv1.builder-images.example/BUILDER/TEST/img_" + right_pack + "_" + right_pos + ".jpg");
                        sample.add(obj_buildings);
                        // The same Building instance sits in both its pack list and the favourites
                        // list, so flag changes made through one are seen through the other.
                        if (obj_buildings.getFavourite()) {
                            buffer_arr.add(obj_buildings);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Added even when empty or partly filled, so global_array.get(i) is always the
                // list for pack_i.
                global_array.add(sample);
                Log.i(TAG, "ADDED: " + i);
            }
            // Appended after the loop, so it lands at index packs (11).
            global_array.add(buffer_arr);
            Log.i(TAG, "ADDED LAST, array size: " + global_array.size());
            // Descending by priority, s2 compared to s1. Collections.sort is stable, so equal
            // priorities keep document order. Only indices 0 to 10 are sorted; the favourites list
            // at 11 is left as collected.
            Collections.sort(global_array.get(0), (s1, s2) -> s2.getPriority().compareTo(s1.getPriority()));
            Collections.sort(global_array.get(1), (s1, s2) -> s2.getPriority().compareTo(s1.getPriority()));
            Collections.sort(global_array.get(2), (s1, s2) -> s2.getPriority().compareTo(s1.getPriority()));
            Collections.sort(global_array.get(3), (s1, s2) -> s2.getPriority().compareTo(s1.getPriority()));
            Collections.sort(global_array.get(4), (s1, s2) -> s2.getPriority().compareTo(s1.getPriority()));
            Collections.sort(global_array.get(5), (s1, s2) -> s2.getPriority().compareTo(s1.getPriority()));
            Collections.sort(global_array.get(6), (s1, s2) -> s2.getPriority().compareTo(s1.getPriority()));
            Collections.sort(global_array.get(7), (s1, s2) -> s2.getPriority().compareTo(s1.getPriority()));
            Collections.sort(global_array.get(8), (s1, s2) -> s2.getPriority().compareTo(s1.getPriority()));
            Collections.sort(global_array.get(9), (s1, s2) -> s2.getPriority().compareTo(s1.getPriority()));
            Collections.sort(global_array.get(10), (s1, s2) -> s2.getPriority().compareTo(s1.getPriority()));
        } catch (Exception t) {
            // Any failure here, including index errors from the sorts on a short global_array, is
            // only printed; the fragment then shows whatever lists were added.
            t.printStackTrace();
        }
    }

    /**
     * Reads the whole asset into memory and decodes it as UTF-8. It returns null when the fragment
     * has no activity or an IOException occurs.
     */
    private String loadJSONFromAssets() {
        String json = null;
        try {
            if (getActivity() != null) {
                InputStream is = getActivity().getAssets().open("document.json");
                // toByteArray reads the stream to its end, so the file is loaded in one piece.
                byte[] buffer = IOUtils.toByteArray(is);
                is.close();
                json = new String(buffer, "UTF-8");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Re-reads stored favourites and sets the flag on every building of global_array.get(pack) in
     * place. It does not add to or remove from the favourites list at index packs, which only
     * load_arrays builds.
     */
    private void refresh_fav(int pack) { //updates favourite flags of a pack from the stored favourites
        if (getActivity() != null) {
            String buffer = LocalPreferences.getFavArray(getActivity());
            Log.i(TAG, "refresh_fav: " + buffer);
            try {
                // A pack index beyond global_array's size throws IndexOutOfBoundsException, which
                // the catch below prints.
                for (int y = 0; y < global_array.get(pack).size(); y++) {
                    Building obj_buildings = global_array.get(pack).get(y);

                    //obj_buildings -> favourite
                    String matching = "," + obj_buildings.getPack() + "-" + obj_buildings.getPosition() + ",";
                    Log.i(TAG, "New fav: " + matching);
                    if (buffer.matches(".*" + matching + ".*")) {
                        obj_buildings.setFavourite(true);
                    } else {
                        obj_buildings.setFavourite(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ******************** Adapter ********************

    private class SamplePagerAdapter extends PagerAdapter {

        /**
         * @return the number of pages to display
         */
        @Override
        public int getCount() {
            // 11 packs plus the favourites page at position 0.
            return 12;
        }

        /**
         * @return true if the value returned from {@link #instantiateItem(ViewGroup, int)} is the
         * same object as the {@link View} added to the {@link ViewPager}.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return o == view;
        }

        /**
         * Return the title of the item at {@code position}. This is important as what this method
         * returns is what is displayed in the {@link SlidingTabLayout}.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels come from string resources pack_name_0 to pack_name_11. Any other
            // position returns null.
            switch (position) {
                case 0:
                    return getString(R.string.pack_name_0);
                case 1:
                    return getString(R.string.pack_name_1);
                case 2:
                    return getString(R.string.pack_name_2);
                case 3:
                    return getString(R.string.pack_name_3);
                case 4:
                    return getString(R.string.pack_name_4);
                case 5:
                    return getString(R.string.pack_name_5);
                case 6:
                    return getString(R.string.pack_name_6);
                case 7:
                    return getString(R.string.pack_name_7);
                case 8:
                    return getString(R.string.pack_name_8);
                case 9:
                    return getString(R.string.pack_name_9);
                case 10:
                    return getString(R.string.pack_name_10);
                case 11:
                    return getString(R.string.pack_name_11);
            }
            return null;
        }

        /**
         * Instantiate the {@link View} which should be displayed at {@code position}. Here we
         * inflate a layout from the apps resources and fill its grid with the buildings of that page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflate a new layout from our resources
            if (getActivity() != null) {

                // Inflated without attaching and then added by hand, since a PagerAdapter must put
                // the page into the container itself.
                View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_all_buildings_item,
                        container, false);
                // Add the newly created View to the ViewPager
                container.addView(view);
                // Retrieve the GridView from the inflated View
                GridView gridview = view.findViewById(R.id.gridview);
                // Page position maps to a list: 0 uses index packs (favourites), and page p uses
                // pack p - 1.
                switch (position) {
                    case 0:
                        try {
                            // Favourites page. It is not refreshed through fav_checked, so it
                            // reflects the list built by the last load_arrays.
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(packs)));
                            //apply listener (goto next page)
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            // Scrolls to the remembered tap position, then clears it so pages
                            // built later start at the top.
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //Debug info: global_array
                        for (int i = 0; i < global_array.get(packs).size(); i++) {
                            // Logs each favourite as pack=position. This loop sits outside the try
                            // above.
                            Log.i(TAG, "Fav array: pos: " + i + " value: " + global_array.get(packs).get(i).getPack() + "=" + global_array.get(packs).get(i).getPosition());
                        }
                        return view;

                    case 1:
                        try {
                            // Only the first pack page built while fav_checked is true refreshes
                            // its flags, because the flag is cleared right after. Neighbouring
                            // pages built in the same pass skip the refresh.
                            if (((MainActivity) getActivity()).fav_checked) {
                                refresh_fav(0);
                                ((MainActivity) getActivity()).fav_checked = false;
                            }
                            // Page 1 shows pack 0. Each later case follows the same pattern with
                            // the index shifted by one.
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(0)));
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                    case 2:
                        try {
                            if (((MainActivity) getActivity()).fav_checked) {
                                refresh_fav(1);
                                ((MainActivity) getActivity()).fav_checked = false;
                            }
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(1)));
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                    case 3:
                        try {
                            if (((MainActivity) getActivity()).fav_checked) {
                                refresh_fav(2);
                                ((MainActivity) getActivity()).fav_checked = false;
                            }
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(2)));
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                    case 4:
                        try {
                            if (((MainActivity) getActivity()).fav_checked) {
                                refresh_fav(3);
                                ((MainActivity) getActivity()).fav_checked = false;
                            }
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(3)));
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                    case 5:
                        try {
                            if (((MainActivity) getActivity()).fav_checked) {
                                refresh_fav(4);
                                ((MainActivity) getActivity()).fav_checked = false;
                            }
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(4)));
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                    case 6:
                        try {
                            if (((MainActivity) getActivity()).fav_checked) {
                                refresh_fav(5);
                                ((MainActivity) getActivity()).fav_checked = false;
                            }
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(5)));
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                    case 7:
                        try {
                            if (((MainActivity) getActivity()).fav_checked) {
                                refresh_fav(6);
                                ((MainActivity) getActivity()).fav_checked = false;
                            }
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(6)));
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                    case 8:
                        try {
                            if (((MainActivity) getActivity()).fav_checked) {
                                refresh_fav(7);
                                ((MainActivity) getActivity()).fav_checked = false;
                            }
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(7)));
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                    case 9:
                        try {
                            if (((MainActivity) getActivity()).fav_checked) {
                                refresh_fav(8);
                                ((MainActivity) getActivity()).fav_checked = false;
                            }
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(8)));
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                    case 10:
                        try {
                            if (((MainActivity) getActivity()).fav_checked) {
                                refresh_fav(9);
                                ((MainActivity) getActivity()).fav_checked = false;
                            }
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(9)));
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                    case 11:
                        try {
                            if (((MainActivity) getActivity()).fav_checked) {
                                refresh_fav(10);
                                ((MainActivity) getActivity()).fav_checked = false;
                            }
                            gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(10)));
                            gridview.setOnItemClickListener(gridviewOnItemClickListener);
                            gridview.setSelection(index_scroll);
                            index_scroll = 0; //reset var to zero
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return view;
                }
            }
            // Reached when the fragment is detached or the position is outside 0 to 11. The boxed
            // false is never a View, so isViewFromObject never matches it.
            return false;
        }

        /**
         * Destroy the item from the {@link ViewPager}. In our case this is simply removing the
         * {@link View}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }

    // ******************** Listener ********************

    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {

            // Saved so that, when this fragment's pages are rebuilt after coming back, the grid
            // scrolls to the tapped item.
            index_scroll = position;

            Log.i(TAG, "PICKED_TAB: " + mViewPager.getCurrentItem());
            Log.i(TAG, "PICKED_POS: " + position);
            // tab 0 holds the favourites, other tabs map to pack (tab - 1)
            Bundle args = new Bundle();
            // The current pager page selects the list with the same mapping as instantiateItem,
            // and position indexes that list.
            if (mViewPager.getCurrentItem() == 0) {
                // The Building is handed to the next screen under the key "content".
                args.putSerializable("content", global_array.get(packs).get(position));
            } else {
                args.putSerializable("content", global_array.get(mViewPager.getCurrentItem() - 1).get(position));
                Log.i(TAG, "PICKED_PACK: " + global_array.get(mViewPager.getCurrentItem() - 1).get(position).getPack());
                Log.i(TAG, "PICKED_POSITION: " + global_array.get(mViewPager.getCurrentItem() - 1).get(position).getPosition());
            }
            try {
                if (getActivity() != null) {
                    // Resets the stored building location to "0" each time a building is picked
                    // from this screen.
                    LocalPreferences.setBuildingLocation(getActivity(), "0");

                    // Static counter on MainActivity, raised once per opened building.
                    MainActivity.ad_count++;
                    Fragment fragment = new Fragment_Pick_Building();
                    fragment.setArguments(args);
                    FragmentManager fragmentManager = getFragmentManager();
                    // Replacing with addToBackStack lets Back return here. That recreates this
                    // fragment's view, which reloads global_array and applies index_scroll.
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                            .replace(R.id.content_frame, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
}
