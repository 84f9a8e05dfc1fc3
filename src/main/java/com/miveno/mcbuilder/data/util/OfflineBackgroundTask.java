/*
 * Runs an AsyncTask whose background step does no work and returns null, then calls the listener
 * given to the constructor on the UI thread once that step has finished.
 */
package com.miveno.mcbuilder.data.util;

import android.os.AsyncTask;

import com.miveno.mcbuilder.service.Utils;

public class OfflineBackgroundTask extends AsyncTask<Void, Void, Void> {

    private String MAP_PATH;

    private Utils.OnOfflineTaskCompleted listener;


    public OfflineBackgroundTask (Utils.OnOfflineTaskCompleted listener, String MAP_PATH){
        this.listener = listener;
        this.MAP_PATH = MAP_PATH;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... param) {


        return null;
    }


    /**
     * Runs on the UI thread after doInBackground, so the listener must be non-null or this throws.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        listener.onOfflineTaskCompleted();
    }

}
