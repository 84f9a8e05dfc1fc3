/*
 * Turns the Retrofit client that RetrofitClient returns for a base address into an ApiService.
 */
package com.miveno.mcbuilder.data.remote;

public class ApiUtils {

    private ApiUtils() {
        // Empty
    }

    public static ApiService getAPIService(String baseURL) {
        return RetrofitClient.getClient(baseURL).create(ApiService.class);
    }

}
