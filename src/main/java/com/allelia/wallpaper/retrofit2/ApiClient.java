package com.allelia.wallpaper.retrofit2;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the photo API client. The base URL is read from the system property
 * "wallpaper.api.url" each time, so a run can point the app at another server.
 */
public class ApiClient {
    public static final String BASE_URL = "https://api.unsplash.com/";

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("wallpaper.api.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
