/*
 * Opens on a list of photo collections fetched with Retrofit and leads from it to three other
 * screens. onCreate wires the list, a row-tap listener and two buttons, then calls getCollections,
 * whose callback fills the list field and sets the adapter. A tapped row passes its collection to
 * CollectionItemActivity, and the two buttons open RandomPhotosActivity and FavoritesActivity.
 */
package com.allelia.wallpaper.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allelia.wallpaper.R;
import com.allelia.wallpaper.adapter.CollectionsListAdapter;
import com.allelia.wallpaper.helper.RecyclerItemClickListener;
import com.allelia.wallpaper.model.CollectionsModel;
import com.allelia.wallpaper.retrofit2.ApiClient;
import com.allelia.wallpaper.retrofit2.ApiInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start: lists the collections and leads to the random photos and the favourites.
 */
public class MainActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Set only by the response callback. The tap listener indexes it by adapter position, and rows
     * exist only once the adapter built from this same list is set.
     */
    List<CollectionsModel> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        recyclerView = findViewById(R.id.recyclerview_collections);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // RecyclerItemClickListener reports a tap only when it lands on a row, so the position
        // refers to a row made from list.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // CollectionItemActivity gets the id on its own and the whole serialized model,
                // both wrapped in one Bundle under the extra "bundle". For row 1 of the test data
                // the id is 2.
                bundle.putInt("id", list.get(position).getId());
                bundle.putSerializable("obj", list.get(position));
                Intent intent = new Intent(MainActivity.this, CollectionItemActivity.class);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        }));
        findViewById(R.id.btn_random_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RandomPhotosActivity.class));
            }
        });
        findViewById(R.id.btn_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FavoritesActivity.class));
            }
        });
        getCollections();
    }

    /**
     * Shows a modal progress dialog that cannot be cancelled, then requests the collections
     * asynchronously. Retrofit runs the callbacks on the main thread, and both callbacks dismiss
     * the dialog, so it closes however the call ends.
     */
    private void getCollections() {
        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<CollectionsModel>> call = apiService.getCollections("YOUR_UNSPLASH_CLIENT_ID");
        call.enqueue(new Callback<List<CollectionsModel>>() {
            @Override
            public void onResponse(Call<List<CollectionsModel>> call, Response<List<CollectionsModel>> response) {
                progressDialog.dismiss();
                // The body becomes the list the tap listener reads, and the adapter gets that same
                // instance.
                list = response.body();
                recyclerView.setAdapter(new CollectionsListAdapter(MainActivity.this, list));
            }

            @Override
            public void onFailure(Call<List<CollectionsModel>> call, Throwable t) {
                // No adapter is set on failure, so the screen shows an empty list and the list
                // field stays null.
                progressDialog.dismiss();
            }
        });
    }
}
