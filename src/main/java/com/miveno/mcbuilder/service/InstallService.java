/*
 * Downloads a zip archive over HTTP into the app's internal files and unpacks it into an image
 * folder, reporting each stage to the ResultReceiver passed in the intent. IntentService runs
 * onHandleIntent on its worker thread, one intent at a time. Only the offline action is handled:
 * it resets the static shouldContinue flag, downloads, and unpacks if the flag is still set. The
 * dialog clears that flag to cancel, and download failures clear it too, so the install step is
 * skipped. The service puts itself in the foreground with a notification when it is created.
 */
package com.miveno.mcbuilder.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.miveno.mcbuilder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.zeroturnaround.zip.ZipUtil;

public class InstallService extends IntentService {



    private final String TAG = "InstallService";

    /**
     * Taken from each intent's "receiver" extra; every report below sends through it, so the
     * offline action needs that extra.
     */
    ResultReceiver resultReceiver;

    public static final String PATH = "path";
    public static final String URL = "url";

    /**
     * Volatile because the dialog writes it on the UI thread while the download loop reads it on
     * the worker thread.
     */
    public static volatile boolean shouldContinue = true;

    public InstallService() {
        super("InstallService");
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // From API 26 on, the foreground notification needs a channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startMyOwnForeground();
        }
        else {

            // Below API 26 no channel is needed, so an empty Notification is passed.
            startForeground(1, new Notification());
        }

        Log.i(TAG, "Service is starting...");
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.miveno.mcbuilder.service";
        String channelName = "Install service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = null;

        try
        {
            notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.ic_cloud)
                    .setContentTitle(getString(R.string.cloud_downloading))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();

            startForeground(2, notification);
        }

        catch (Exception e) {
            e.printStackTrace();
            startForeground(2, new Notification());
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Read before the action check, so the receiver is replaced for every intent.
        resultReceiver = intent.getParcelableExtra("receiver");

        if (intent.getAction() != null && intent.getAction().equals(Utils.OFFLINE_ACTION)) {

            // Reset here because a cancel in an earlier run leaves the flag false.
            shouldContinue = true;

            Log.i(TAG, "Choosing URL... ");

            String url = intent.getStringExtra("url");

            Log.i(TAG, "Start_background_task_with_url: " + url);

            Log.i(TAG, "Start download action...");
            download_offline(url);

        }
    }

    /**
     * A non-200 status, a malformed URL or an I/O failure sends DOWNLOAD_ERROR. The exception
     * paths clear the flag, while the non-200 path returns early, so none of these reach the
     * install step.
     */
    private void download_offline(String URL){

        final String downloadUrl = URL;
        final String fileName = Utils.OFFLINE_FILENAME;

        File outputFile;

        InputStream in = null;
        FileOutputStream out = null;

        // Saved under OFFLINE_FILENAME in internal files; the dialog deletes this same path and
        // install_offline unpacks a file of the same name.
        outputFile = new File(this.getFilesDir() + File.separator + fileName);

        // One Bundle is reused for every report of this download, so later sends still carry keys
        // put earlier.
        Bundle bundle = new Bundle();

        try {

            URL url = new URL(downloadUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            int response_code = urlConnection.getResponseCode();

            if(response_code != HttpURLConnection.HTTP_OK) {

                downloadError(bundle, "Server returned HTTP " + urlConnection.getResponseCode()
                        + " " + urlConnection.getResponseMessage());

                return;
            }

            // input stream to read file
            in = urlConnection.getInputStream();

            // Output stream to write file
            out = new FileOutputStream(outputFile);

            byte data[] = new byte[1024];

            long total = 0;
            int count;

            // Returns -1 when the server sends no length. The progress then stays 0.
            int lenghtOfFile = urlConnection.getContentLength();



            // The flag is checked after each 1024-byte read, so a cancel stops before the next
            // write. The partial file is kept and DOWNLOAD_DONE is still sent.
            while((count = in.read(data)) != -1 && shouldContinue){
                total +=count ;

                out.write(data, 0, count);

                // Percentage of the declared length: 512000 of 2048000 bytes gives 0.25 * 100 =
                // 25. The float keeps integer division from truncating to 0.
                int progress = lenghtOfFile > 0 ? (int) ((float) total / lenghtOfFile * 100) : 0;


                bundle.putString("progress_download", progress + "");
                // A report is sent for every chunk, even when the percentage has not changed.
                resultReceiver.send(Utils.RESULT_CODE_DOWNLOADING,bundle);

            }

            out.flush();
            bundle.putString("progress_done", "download_done");
            resultReceiver.send(Utils.RESULT_CODE_DOWNLOAD_DONE,bundle);

            Log.i(TAG, "Download done!");

        }catch (MalformedURLException e) {
            e.printStackTrace();
            downloadError(bundle, "Error while loading!  " + e.toString());
            shouldContinue = false;
        } catch(Exception e) {
            e.printStackTrace();
            //Error Occurred
            downloadError(bundle, "Error while loading!");
            shouldContinue = false;
        } finally {


            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // True here only if no exception occurred and no cancel came in, since the non-200 path
        // has already returned.
        if(shouldContinue){

            //Installing
            install_offline();
        }


    }

    /**
     * Empties or creates the img_offline folder, then unpacks the archive into it; a missing
     * archive or a failure while unpacking sends INSTALL_ERROR instead of INSTALL_DONE.
     */
    private void install_offline(){

        Bundle bundle = new Bundle();

        try{

            File offline_zip = new File(this.getFilesDir() + File.separator + "test.zip");
            File img_offline;

            img_offline = new File(this.getFilesDir(), "img_offline");

            if (!img_offline.exists()) {

                // mkdirs runs inside the log call, so the folder is created and the outcome logged
                // in one step.
                Log.i(TAG, "Creating folder in internal storage: " + img_offline.mkdirs());

            } else {
                // Existing images are removed first so that files absent from the new archive do
                // not remain.
                clear_images();
            }

            File output_folder = new File(this.getFilesDir()+ File.separator + "img_offline" + File.separator);

            if(offline_zip.exists()){

                Log.i(TAG, "Unzip_from: " + offline_zip);
                Log.i(TAG, "Unzip_to: " + output_folder);

                ZipUtil.unpack(offline_zip, output_folder);

                bundle.putString("install_done", "Install done!");
                resultReceiver.send(Utils.RESULT_CODE_INSTALL_DONE,bundle);
                Log.i(TAG, "Install done!");
            } else {

                installError(bundle, "File not loaded or corrupted!");
            }

        } catch (Exception e){
            e.printStackTrace();
            installError(bundle, "Install error: " + e.toString());
        }

    }

    /**
     * cleanDirectory deletes the folder's contents but keeps the folder; an IOException is only
     * printed, so unpacking goes ahead over whatever is left.
     */
    private void clear_images(){

        try{
            File loacl_files_dir = new File(this.getFilesDir() + File.separator + "img_offline" + File.separator);
            FileUtils.cleanDirectory(loacl_files_dir);

        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Puts the message under "download_error", the key the dialog reads for this code.
     */
    private void downloadError(Bundle bundle, String message){

        bundle.putString("download_error", message);
        resultReceiver.send(Utils.RESULT_CODE_DOWNLOAD_ERROR,bundle);

        Log.i(TAG, "Download error! " + message);
    }

    /**
     * Puts the message under "install_error", the key the dialog reads for this code.
     */
    private void installError(Bundle bundle, String message){

        bundle.putString("install_error", message);
        resultReceiver.send(Utils.RESULT_CODE_INSTALL_ERROR,bundle);

        Log.i(TAG, "Install error! " + message);
    }

}
