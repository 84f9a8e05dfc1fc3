/*
 * Holds constants shared by the offline dialog and InstallService, namely the intent action, the
 * archive file name and the six result codes. It also provides an alert helper and an age check
 * for 13 years or more. The completion listener for the offline task is declared here as well.
 */
package com.miveno.mcbuilder.service;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

public class Utils {

    private static final String TAG = "UTILS";

    public static final String SRV1_URL = "https://srv1.builds.example";
    public static final String SRV1_URL_RESERVE = "https://www.builds.example";

    /**
     * InstallService acts only on intents carrying this action.
     */
    public static final String OFFLINE_ACTION = "com.miveno.mcbuilder.offline";
    /**
     * The downloaded archive is saved under this name, and the dialog deletes a file of this name.
     */
    public static final String OFFLINE_FILENAME = "test.zip";

    public static final int RESULT_CODE_DOWNLOADING = 1;
    public static final int RESULT_CODE_DOWNLOAD_DONE = 2;
    public static final int RESULT_CODE_DOWNLOAD_ERROR = 3;
    public static final int RESULT_CODE_INSTALLING = 4;
    public static final int RESULT_CODE_INSTALL_DONE = 5;
    public static final int RESULT_CODE_INSTALL_ERROR = 6;

    /**
     * Shows an alert with the given title and an OK button that only closes it. The body is set
     * only when it is non-null and non-empty. Any exception while building or showing the alert is
     * printed and ignored.
     */
    public static void sendError(final Context context, String errorBody, String title){

        try{

            AlertDialog.Builder adb = new AlertDialog.Builder(context);

            if (errorBody != null && !errorBody.equals("")){
                adb.setMessage(errorBody);
            }

            adb.setTitle(title);
            adb.setCancelable(true);
            adb.setPositiveButton(context.getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            adb.create().show();

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Counts whole years by subtracting calendar years, then subtracts one unless today's day of
     * the year is past the birthday's. For example, for someone born on day 100 of 2010, the age
     * is 12 on day 100 of 2023 and 13 on day 101.
     */
    public static boolean isUserOver13(Calendar birthDate){

        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) <= birthDate.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        return age >= 13;
    }

    /**
     * Same rule for a birth time in epoch milliseconds, read in the default time zone; a null
     * argument throws when it is unboxed.
     */
    public static boolean isUserOver13(Long birthday_milis){

        Calendar today = Calendar.getInstance();
        Calendar birthDate = Calendar.getInstance();
        birthDate.setTimeInMillis(birthday_milis);
        int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) <= birthDate.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        return age >= 13;
    }



    /**
     * Passed to OfflineBackgroundTask, which calls it on the UI thread after its background step.
     */
    public interface OnOfflineTaskCompleted {
        void onOfflineTaskCompleted();
    }
}
