/*
 * Saves and reads the favourite photos as one Gson-written JSON array under a single key in the
 * private "wallpaper" preferences file. Each save replaces the whole array, so callers read,
 * change and write back the full list.
 */
package com.allelia.wallpaper.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.allelia.wallpaper.model.GetPhotosModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps the favourites in SharedPreferences as one JSON list.
 */
public class PreferenceApp {
    private static final String FAVORITE_LIST = "favorite_list";
    private SharedPreferences preferences;

    public PreferenceApp(Context context) {
        preferences = context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
    }

    /**
     * Returns null while nothing has been stored.
     */
    public List<GetPhotosModel> getFavoriteList() {
        String json = preferences.getString(FAVORITE_LIST, null);
        if (json == null)
            return null;
        return new Gson().fromJson(json, new TypeToken<List<GetPhotosModel>>() {
        }.getType());
    }

    public void setFavoriteList(List<GetPhotosModel> list) {
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getFavoriteList already sees the new list.
        preferences.edit().putString(FAVORITE_LIST, new Gson().toJson(list)).apply();
    }
}
