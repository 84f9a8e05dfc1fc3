package com.miveno.mcbuilder.data.remote;

import retrofit2.Retrofit;

public class RetrofitClient {

    private RetrofitClient() {
        // Empty
    }

    /**
     * ApiService's calls return a plain ResponseBody, which needs no converter.
     */
    public static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).build();
    }
}
