/*
 * Shows a title-less popup with four buttons and routes each tap through one click handler. The
 * buttons open a video address, launch another installed app by package name, start the file
 * picker of the owning Fragment_Choose_Map, or pop the fragment back stack and close. The buttons
 * are looked up in onCreate, which runs before any click can arrive.
 */
package com.miveno.mcbuilder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

class CustomDialog extends Dialog implements android.view.View.OnClickListener {
    FragmentManager mFragmentManager;
    public Dialog d;
    Button video, open_mcpe, do_it, cancel;
    Fragment_Choose_Map mFragment;
    private Activity c;
    private Context mContext;


    /**
     * The Activity is passed to the Dialog superclass for the window. The separate Context is used
     * to start activities, read strings and build the alert.
     */
    CustomDialog(Activity a, Context c, FragmentManager fragmentManager, Fragment_Choose_Map f) {
        super(a);
        this.c = a;
        this.mContext = c;
        this.mFragmentManager = fragmentManager;
        this.mFragment = f;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_error);

        video = findViewById(R.id.btn_video);
        open_mcpe = findViewById(R.id.btn_open_mcpe);
        do_it = findViewById(R.id.btn_do_it);
        cancel = findViewById(R.id.btn_cancel);

        video.setOnClickListener(this);
        open_mcpe.setOnClickListener(this);
        do_it.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_video:
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://youtu.be/5ny0epVksk4")));
                break;
            case R.id.btn_open_mcpe:
                try{
                    PackageManager packageManager = mContext.getPackageManager();
                    // Returns null when the package is not installed. The failing startActivity
                    // call is then caught below.
                    Intent intent = packageManager.getLaunchIntentForPackage("com.mojang.minecraftpe");
                    mContext.startActivity(intent);
                } catch (Exception e){
                    // On failure the button is relabelled and an alert explains the error.
                    open_mcpe.setText(mContext.getString(R.string.popup_btn_txt_1_a));
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                    alertDialog.setMessage(mContext.getString(R.string.error_mcpe));
                    alertDialog.setTitle(mContext.getString(R.string.error_mcpe_t));
                    alertDialog.setPositiveButton("OK", null);
                    alertDialog.setCancelable(true);
                    alertDialog.create().show();
                    alertDialog.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }

                break;
            case R.id.btn_do_it:
                try{
                    // Failures from the fragment's picker are only printed, and the dialog stays
                    // open.
                    mFragment.open_file_picker();
                } catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.btn_cancel:
                // Pops the fragment back stack before closing, so cancelling also leaves the
                // current screen.
                mFragmentManager.popBackStack();
                dismiss();
                break;
            default:
                break;
        }
    }
}
