/*
 * Feeds a list of Building items to an adapter view, inflating or reusing one item layout per row
 * and filling it with a thumbnail, the name and a gold star for favourites. The static
 * MainActivity.isOffline flag chooses the image source for each row. Offline reads a local file
 * under the app's files directory and falls back to the item's image address. Online tries
 * Picasso's cache, then the network, then the second image. A NullPointerException while filling a
 * row resets it to a default picture with empty text.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miveno.mcbuilder.data.model.Building;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class CustomAllPacksAdapter extends BaseAdapter {

    private Context mContext = null;

    /**
     * Holds the caller's list by reference, so getCount and every row read its current contents at
     * call time.
     */
    private List<Building> mBuildings = new ArrayList<>();

    CustomAllPacksAdapter(Context context, List<Building> buildings) {
        mContext = context;
        mBuildings = buildings;
    }

    @Override
    public int getCount() {
        return mBuildings.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's image value rather than the Building itself.
        return mBuildings.get(position).getImage();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row keeps its old content until every field below is overwritten.
        if (convertView == null) {
            view = ((LayoutInflater) mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.fragment_all_buildings_item_item, parent, false);
        } else {
            view = convertView;
        }

        final ImageView imageView = view.findViewById(R.id.imagepart);
        final TextView textView = view.findViewById(R.id.textpart);
        ImageView fav = view.findViewById(R.id.fav);

        try {
            if (MainActivity.isOffline){
                load_image_offline(position, imageView);

            }else {
                load_image_online(position, imageView);
            }
            textView.setText(mBuildings.get(position).getName());
            boolean favourite = mBuildings.get(position).getFavourite();
            // Both branches set the star so a recycled row never shows the previous item's star.
            if (favourite){
                fav.setImageResource(R.drawable.ic_star_gold);
            }else {
                fav.setImageDrawable(null);
            }
        } catch (NullPointerException e) {
            imageView.setImageResource(R.drawable.frag_pack);
            textView.setText("");
            fav.setImageDrawable(null);
            e.printStackTrace();
            System.out.println("Error while loading image!");
        }

        return view;
    }

    // Tries the cache first, then the network, then the secondary image
    private void load_image_online(final int position, final ImageView imageView) {
        // The OFFLINE policy limits this first request to cached copies. A miss falls through to
        // onError.
        Picasso.get()
                .load(mBuildings.get(position).getImage())
                .resize(150,150)
                .placeholder(R.drawable.bg_placeholder_half)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // Second attempt without a network policy, so Picasso may fetch the same
                        // address over the network.
                        Picasso.get()
                                .load(mBuildings.get(position).getImage())
                                .resize(150,150)
                                .placeholder(R.drawable.bg_placeholder_half)
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // Last resort uses the second image address. The error
                                        // drawable keeps the placeholder if this request fails
                                        // too.
                                        Picasso.get()
                                                .load(mBuildings.get(position).getImage_2())
                                                .resize(150,150)
                                                .placeholder(R.drawable.bg_placeholder_half)
                                                .error(R.drawable.bg_placeholder_half)
                                                .into(imageView);
                                    }
                                });
                    }
                });
    }

    private void load_image_offline(final int position, final ImageView imageView){
        // Builds the path img_offline/img_PP_NNN.jpg from the zero-padded pack and position. For
        // example, pack 3 and position 7 give img_03_007.jpg.
        File file = new File(mContext.getFilesDir() + File.separator
                + "img_offline" + File.separator + "img_" + String.format("%02d", mBuildings.get(position).getPack()) + "_" + String.format("%03d", mBuildings.get(position).getPosition()) + ".jpg" );
        Picasso.get()
                .load(file)
                .resize(150,150)
                .placeholder(R.drawable.bg_placeholder_half)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // If the local file is missing or unreadable, it loads the image address
                        // instead, with the placeholder as the final fallback.
                        Picasso.get()
                                .load(mBuildings.get(position).getImage())
                                .resize(150,150)
                                .placeholder(R.drawable.bg_placeholder_half)
                                .error(R.drawable.bg_placeholder_half)
                                .into(imageView);
                    }
                });
    }
}
