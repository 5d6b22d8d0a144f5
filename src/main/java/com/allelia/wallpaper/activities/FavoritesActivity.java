/*
 * Shows the favourites kept by PreferenceApp in a vertical RecyclerView through
 * FavoriteListAdapter, and goes back when the up arrow is pressed. The list is read once, in
 * onCreate, so a favourite removed on another screen stays in view until this activity is created
 * again.
 */
package com.allelia.wallpaper.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.allelia.wallpaper.R;
import com.allelia.wallpaper.adapter.FavoriteListAdapter;
import com.allelia.wallpaper.helper.PreferenceApp;
import com.allelia.wallpaper.model.GetPhotosModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored favourites; the heart on a row removes it.
 */
public class FavoritesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The random photos layout is the one list this screen needs.
        setContentView(R.layout.activity_random_photos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Favorites");
        // A store that was never written yields null here, and the empty list keeps the adapter
        // from being handed null.
        List<GetPhotosModel> list = new PreferenceApp(this).getFavoriteList();
        if (list == null)
            list = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.recyclervie_random_photos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new FavoriteListAdapter(this, list, recyclerView, layoutManager, true));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above arrives as android.R.id.home and is consumed here by going
        // back, as the back button would.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
