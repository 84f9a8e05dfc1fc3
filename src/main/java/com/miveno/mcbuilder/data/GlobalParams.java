/*
 * Keeps process-wide settings in one eagerly created instance: the data server address that
 * initApi sets and getDataURL reads, and a flag for whether the user is over 13.
 */
package com.miveno.mcbuilder.data;

import android.content.Context;
import android.util.Log;

public class GlobalParams {

    private static GlobalParams instance = new GlobalParams();
    private static final String TAG = "GLOBAL_PARAMS";

    private String SELECTED_SRV1_URL = null;
    private String SELECTED_SRV2_URL = null;
    private boolean isUserOver13 = false;

    private GlobalParams() {}

    public static GlobalParams getInstance() {
        return instance;
    }

    public void initApi(String url) {
        this.SELECTED_SRV1_URL = url;
    }

    public String getDataURL() {
        // If initApi was never called, or was given null, the built-in default is stored and
        // returned, so later calls return it without logging again.
        if (SELECTED_SRV1_URL == null) {
            Log.i(TAG, "Data API is null, reset to default");
            SELECTED_SRV1_URL = "https://srv1.example";
        }
        return SELECTED_SRV1_URL;
    }

    public void init(Context activity_context) {
    }

    public void setUserOver13(boolean isUserOver13) {
        this.isUserOver13 = isUserOver13;
    }

    public boolean isUserOver13() {
        return this.isUserOver13;
    }
}
