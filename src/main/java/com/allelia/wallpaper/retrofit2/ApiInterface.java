/*
 * Retrofit turns each method into a GET relative to ApiClient's base URL, sends the client id as
 * the client_id query parameter, and parses the JSON array reply into the listed models.
 */
package com.allelia.wallpaper.retrofit2;

import com.allelia.wallpaper.model.CollectionsModel;
import com.allelia.wallpaper.model.GetPhotosModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {
    @GET("photos/random")
    Call<List<GetPhotosModel>> getRandomPhotos(@Query("client_id") String clientId, @Query("count") int count);

    @GET("collections/{id}/photos")
    Call<List<GetPhotosModel>> getCollectionsImages(@Path("id") String id, @Query("client_id") String clientId);

    @GET("collections")
    Call<List<CollectionsModel>> getCollections(@Query("client_id") String clientId);
}
