package com.miveno.mcbuilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.miveno.mcbuilder.service.StaticMethods;

/**
 * The pro functions; the one held here is building one's own schematics.
 */
public class Fragment_Pro_Pro extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).toolbar_tittle.setText(getString(R.string.menu_3_pro));
        View view = inflater.inflate(R.layout.fragment_pro_pro, container, false);
        view.findViewById(R.id.pro_btn_schematic).setOnClickListener(v ->
                StaticMethods.openFragment(new Fragment_Choose_Schematic(), getFragmentManager(), "frag_schematic"));
        return view;
    }
}
