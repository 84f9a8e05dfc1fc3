package com.miveno.mcbuilder.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.miveno.mcbuilder.BuildConfig;
import com.miveno.mcbuilder.R;
import com.miveno.mcbuilder.data.LocalPreferences;

/**
 * Asks for a rating: rate opens the app's store page, later closes the prompt, and never stops
 * the prompt for good by setting the rate "show" param to 1.
 */
public class RateDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_rate, container, false);
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        view.findViewById(R.id.btn_rate).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
            dismiss();
        });
        view.findViewById(R.id.btn_later).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_never).setOnClickListener(v -> {
            LocalPreferences.setRateParam(getActivity(), "show", 1L);
            dismiss();
        });
        return view;
    }
}
