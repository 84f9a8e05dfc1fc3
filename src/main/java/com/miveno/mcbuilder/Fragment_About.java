package com.miveno.mcbuilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * About the app, as plain text.
 */
public class Fragment_About extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).toolbar_tittle.setText(getString(R.string.interface_about));
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
