/*
 * Checks the main server with an asynchronous isConnected call and picks it on HTTP 200, or the
 * fallback server on any other status or failure. It then sets up the shared API in GlobalParams
 * with that base URL, starts MainActivity and finishes itself. No layout is set, so nothing of its
 * own is shown while the check runs.
 */
package com.miveno.mcbuilder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.miveno.mcbuilder.data.GlobalParams;
import com.miveno.mcbuilder.data.remote.ApiUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
	private static final String TAG = "SplashActivity";

    private static final String srv0url = "https://www.mirror-main.example";
    private static final String srv1url = "https://srv1.mirror-main.example";
	
    /**
     * Stays null until one of the callbacks sets it.
     */
    private String selectedUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        selectURL();
	}
    
    /**
     * Must run only after selectedUrl is set; finish removes the splash so Back from MainActivity
     * does not return here.
     */
    private void runMainActivity() {
        Log.i(TAG, "SELECTED_URL 1: " + selectedUrl);
        
        GlobalParams.getInstance().initApi(selectedUrl);
        
        startActivity(new Intent(this, MainActivity.class));
        
        finish();
    }
    
    // Uses the main server if it answers with 200, otherwise the fallback server
    private void selectURL() {
        Call<ResponseBody> call = ApiUtils.getAPIService(srv0url).isConnected();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only an exact 200 counts, so e.g. 204 or 503 also selects the fallback.
                if (response.code() == 200) {
                    selectedUrl = srv0url;
                } else selectedUrl = srv1url;
                
                runMainActivity();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors and timeouts land here instead of in onResponse.
                selectedUrl = srv1url;
                
                runMainActivity();
            }
        });
    }
}
