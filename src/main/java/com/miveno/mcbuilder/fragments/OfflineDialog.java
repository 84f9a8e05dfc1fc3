/*
 * Shows a dialog that can't be cancelled by the user, starts InstallService to download and unpack
 * the offline archive, then follows its progress. The download button, or the reinstall button
 * shown instead when the stored offline flag is non-zero, builds an intent with the offline
 * action, a ResultReceiver and the archive URL. It then starts the service and swaps the button
 * for the progress views. The inner receiver gets the service's result codes, updates the progress
 * views while the fragment is added, and on success stores the offline flag, dismisses and shows a
 * message. On errors it dismisses and shows an alert; Cancel clears the service's shared static
 * flag so its download loop stops.
 */
package com.miveno.mcbuilder.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.miveno.mcbuilder.MainActivity;
import com.miveno.mcbuilder.R;
import com.miveno.mcbuilder.data.GlobalParams;
import com.miveno.mcbuilder.data.LocalPreferences;
import com.miveno.mcbuilder.service.InstallService;
import com.miveno.mcbuilder.service.Utils;

import java.io.File;

public class OfflineDialog extends DialogFragment {

    private final String TAG = "OfflineLog";
    /**
     * Copy of the stored offline flag: 0 keeps the download layout, and any other value switches
     * the dialog to reinstall mode.
     */
    private int isOffline = 0;

    private AppCompatButton downloadBtn;

    private RelativeLayout progressContainer;
    private ProgressBar progressBar;
    private TextView progressText, progressInfo;

    private TextView description;
    private Button reloadBtn;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_offline, container, false);
        // Removes the dialog's title bar; being non-cancelable, the dialog closes only through its
        // buttons or a result from the service.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);

        downloadBtn = view.findViewById(R.id.btn_download);

        progressContainer = view.findViewById(R.id.progress_container);
        progressBar = view.findViewById(R.id.progress);
        progressText = view.findViewById(R.id.progress_text);
        progressInfo = view.findViewById(R.id.progress_info);

        if (getActivity() != null){
            isOffline = LocalPreferences.isOffline(getActivity());
        }

        // In reinstall mode the description text changes and the reinstall button replaces the
        // download button.
        if (isOffline != 0){
            description = view.findViewById(R.id.description);
            reloadBtn = view.findViewById(R.id.btn_reinstall);
            description.setText(getString(R.string.cloud_text_2));
            reloadBtn.setVisibility(View.VISIBLE);
            downloadBtn.setVisibility(View.GONE);

            reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes the archive saved by the last download before the service is started
                    // again.
                    clear_before_reload();

                    Log.i(TAG, "Start downloading...");

                    Intent startServiceIntent = new Intent(getActivity(),
                            InstallService.class);

                    startServiceIntent.setAction(Utils.OFFLINE_ACTION);

                    // The receiver travels in the intent; the Handler, created here on the UI
                    // thread, makes its callbacks run on that thread so they can touch views.
                    MyResultReceiver myResultReceiver = new MyResultReceiver(new Handler());

                    startServiceIntent.putExtra("receiver", myResultReceiver);
                    // Joins the global data URL, a fixed folder and the same file name the service
                    // uses to save the archive.
                    startServiceIntent.putExtra("url", GlobalParams.getInstance().getDataURL() + "/BUILDER/" + Utils.OFFLINE_FILENAME);


                    // If the fragment has been detached, the service is not started and the
                    // progress views stay hidden, but the reinstall button is still hidden below.
                    if (getActivity() != null){
                        getActivity().startService(startServiceIntent);
                        downloadBtn.setVisibility(View.GONE);
                        progressContainer.setVisibility(View.VISIBLE);
                    }

                    reloadBtn.setVisibility(View.GONE);
                }
            });

        }

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "Start downloading...");

                Intent startServiceIntent = new Intent(getActivity(),
                        InstallService.class);

                startServiceIntent.setAction(Utils.OFFLINE_ACTION);

                MyResultReceiver myResultReceiver = new MyResultReceiver(new Handler());

                startServiceIntent.putExtra("receiver", myResultReceiver);
                startServiceIntent.putExtra("url", GlobalParams.getInstance().getDataURL() + "/BUILDER/" + Utils.OFFLINE_FILENAME);


                if (getActivity() != null){
                    getActivity().startService(startServiceIntent);
                    downloadBtn.setVisibility(View.GONE);
                    progressContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        View cancelBtn = view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing this static flag makes the service's read loop stop at its next chunk
                // and skip the install step. onHandleIntent sets the flag true again on the next
                // start.
                InstallService.shouldContinue = false;
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Handles the service's result codes; view updates are guarded by isAdded because results can
     * arrive after the dialog has been dismissed.
     */
    class MyResultReceiver extends ResultReceiver {
        MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            switch (resultCode) {
                case Utils.RESULT_CODE_DOWNLOADING:

                    // Progress comes as a decimal string, so "42" sets the bar to 42 and the text
                    // to "42 %".
                    String progress = resultData.getString("progress_download");

                    if(isAdded()){
                        progressBar.setProgress(Integer.parseInt(progress));
                        progressText.setText(Integer.parseInt(progress) + " %");

                        progressInfo.setText(getString(R.string.cloud_downloading));

                    }

                    break;

                case Utils.RESULT_CODE_DOWNLOAD_DONE:
                    Log.i(TAG, "DOWNLOAD is: DONE");

                    if(isAdded()){
                        progressInfo.setText(getString(R.string.cloud_installing));

                    }

                    break;

                case Utils.RESULT_CODE_DOWNLOAD_ERROR:

                    String error = resultData.getString("download_error");
                    Log.i(TAG, "DOWNLOAD error! " + error);

                    // Dismisses with state loss allowed because a result can arrive after the
                    // activity has saved its state; the alert is then shown on the activity.
                    if (isAdded()) dismissAllowingStateLoss();

                    if (getActivity() != null){
                        Utils.sendError(getActivity(), error, getString(R.string.error_download));
                    }

                    break;

                case Utils.RESULT_CODE_INSTALLING:
                    Log.i(TAG, "INSTALLING...");


                    break;

                // Records the install both in preferences and in the activity's static flag before
                // dismissing. The alert that follows has a title only, because its body is null.
                case Utils.RESULT_CODE_INSTALL_DONE:
                    Log.i(TAG, "INSTALL DONE");

                    if (getActivity() != null){
                        LocalPreferences.setOffline(getActivity(), 1);
                        MainActivity.isOffline = true;
                    }
                    if (isAdded()) dismissAllowingStateLoss();

                    if (getActivity() != null){
                        Utils.sendError(getActivity(), null, getString(R.string.cloud_downloaded));
                    }

                    break;

                case Utils.RESULT_CODE_INSTALL_ERROR:

                    Log.i(TAG, "INSTALL Error");
                    String error2 = resultData.getString("install_error");

                    if (isAdded()) dismissAllowingStateLoss();

                    if (getActivity() != null){
                        Utils.sendError(getActivity(), error2, getString(R.string.error_download));
                    }

                    break;
            }
        }
    }

    /**
     * Deletes the saved archive from internal files; the result of delete is ignored and any
     * exception is only printed.
     */
    private void clear_before_reload(){
        try{
            if (getActivity() != null){
                String filePath = getActivity().getFilesDir() + File.separator + Utils.OFFLINE_FILENAME;
                File testFile = new File(filePath);
                if (testFile.exists()) testFile.delete();
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
