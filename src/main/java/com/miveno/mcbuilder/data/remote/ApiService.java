/*
 * Retrofit request for /status.txt from the client's base address.
 */
package com.miveno.mcbuilder.data.remote;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {
    @GET("/status.txt")
    Call<ResponseBody> isConnected();
}
