/*
 * Result screen for a Building passed in the arguments under "content", with three buttons: launch
 * an external app by package name, go back to the buildings list, or undo the last change through
 * BackupSupport. Going back to the list clears the whole back stack and raises a counter in the
 * new_app_count preferences, which stops growing at 4. Undo runs on recovery_task, which reads a
 * backup_support that the button handler creates and initializes first.
 */
package com.miveno.mcbuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miveno.mcbuilder.data.model.Building;
import com.miveno.mcbuilder.data.util.BackupSupport;

public class Fragment_Result_Page extends Fragment {
    Fragment fragment = null;
    Building b;
    RelativeLayout btn_3;
    BackupSupport backup_support;
    ProgressDialog pd;
    recovery_task task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_page, container, false);
        // Without arguments the screen pops itself and returns a null view, so no listeners are
        // set.
        if (getArguments() != null) {
            this.b = (Building) getArguments().getSerializable("content");
        }else{
            if(getFragmentManager()!=null){
                getFragmentManager().popBackStack();
            }
            return null;
        }

        if (getArguments() != null) {
            ((MainActivity)getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.result_ab));
        }

        RelativeLayout btn_1 = view.findViewById(R.id.frag_result_btn_1);
        RelativeLayout btn_2 = view.findViewById(R.id.frag_result_btn_2);
        btn_3 = view.findViewById(R.id.frag_result_btn_3);

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher entry. startActivity then throws, and the catch shows the
                    // error dialog instead.
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                    getActivity().startActivity(intent);
                }catch(Exception e){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.error_mcpe));
                    builder.setTitle(getString(R.string.error_mcpe_t));
                    builder.setPositiveButton("OK",null);
                    builder.setCancelable(true);
                    builder.create().show();
                    builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                         DialogInterface dialog,
                         int which) {

                        }
                        });
                }
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                // count is stored only while it is below 5. Starting from 0, the saved values go
                // 1, 2, 3, 4; after that a loaded 4 gives 5 and nothing is written, so the stored
                // value stays 4.
                int count = loadNewAppCount() + 1;
                fragment = new Fragment_All_Buildings();
                // Popping with null and INCLUSIVE removes every back stack entry, so the new list
                // fragment becomes the only entry once addToBackStack adds it.
                fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right)
                        .replace(R.id.content_frame,fragment)
                        .addToBackStack(null)
                        .commit();
                if(count<5){
                    saveNewAppCount(count);
                }
            }
        });

        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new BackupSupport is created and initialized with the activity on each tap,
                // before the task reads it in doInBackground.
                backup_support=new BackupSupport();
                backup_support.init(getActivity());
                task=new recovery_task();
                task.execute();
            }
        });


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Stores this fragment in the saved state under "mContent" through the fragment manager.
        getFragmentManager().putFragment(outState, "mContent", this);
    }

    /**
     * Returns the stored counter, or 0 when the fragment has no activity.
     */
    public int loadNewAppCount() {
        if(getActivity()!=null) {
            SharedPreferences preferences = getActivity().getSharedPreferences("new_app_count",
                    Context.MODE_PRIVATE);
            return preferences.getInt("new_app_count", 0);
        }else{
            return 0;
        }
    }

    /**
     * apply writes in the background; nothing is stored when the fragment has no activity.
     */
    public void saveNewAppCount(int count) {
        if(getActivity()!=null) {
            SharedPreferences preferences = getActivity().getSharedPreferences("new_app_count",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("new_app_count", count);
            editor.apply();
        }
    }

    /**
     * Runs undo_changes off the UI thread and then hides the undo button, so undo is offered once
     * per visit to this screen. The toast tells whether the world was restored.
     */
    private class recovery_task extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
            pd.setMessage(getActivity().getString(R.string.plz_wait));
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMax(1024);
            pd.show();

        }
        @Override
        protected Boolean doInBackground(Void ... v){
            return backup_support.undo_changes();
        }
        @Override
        protected void onPostExecute(Boolean restored) {
            super.onPostExecute(restored);

            if (isAdded()) {
                pd.dismiss();
            }
            // The undo button is hidden whether or not the restore succeeded and whether or not
            // the fragment is still attached.
            btn_3.setVisibility(View.INVISIBLE);
            try {
                // getString throws when the fragment is detached, and the catch keeps that
                // exception inside this method.
                Toast.makeText(getActivity(), getString(restored ? R.string.recovery_3 : R.string.error_1_t), Toast.LENGTH_SHORT).show();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


}
