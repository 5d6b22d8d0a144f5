package com.allelia.wallpaper.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allelia.wallpaper.R;
import com.allelia.wallpaper.adapter.ImageListAdapter;
import com.allelia.wallpaper.helper.OnLoadMoreListener;
import com.allelia.wallpaper.helper.RecyclerItemClickListener;
import com.allelia.wallpaper.model.GetPhotosModel;
import com.allelia.wallpaper.retrofit2.ApiClient;
import com.allelia.wallpaper.retrofit2.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists random photos and loads another batch each time the adapter reports the end of the list.
 */
public class RandomPhotosActivity extends AppCompatActivity {
    ImageListAdapter adapter;
    RecyclerView recyclerView;
    List<GetPhotosModel> list=new ArrayList<>();
    protected Handler handler;
    OnLoadMoreListener onLoadMoreListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_photos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Random Photos");
        recyclerView=findViewById(R.id.recyclervie_random_photos);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions map straight into list. During load-more its last entry is the null
                // loading row, and a tap on it does nothing.
                GetPhotosModel selectedImage = list.get(position);
                if (selectedImage == null)
                    return;
                Intent intent = new Intent(RandomPhotosActivity.this, DetailActivity.class);
                intent.putExtra("selected_image", selectedImage);

                ImageView ivWallpaper = view.findViewById(R.id.wallpaper);

                // If the touched view has no wallpaper child, the lookup falls back to its parent.
                if (ivWallpaper == null) {
                    ivWallpaper = ((View) view.getParent()).findViewById(R.id.wallpaper);
                }

                // On API 21 and up, this stops the parent from moving as one group, so the image
                // alone becomes the shared element.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    if (ivWallpaper.getParent() != null) {
                        ((ViewGroup) ivWallpaper.getParent()).setTransitionGroup(false);
                    }

                // "imageCover" must match the transition name of the image on the receiving
                // screen, or no shared transition runs.
                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(RandomPhotosActivity.this, ivWallpaper, "imageCover");
                startActivity(intent, transitionActivityOptions.toBundle());


            }
        }));
        LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        adapter=new ImageListAdapter(getApplicationContext(),list,recyclerView, layoutManager,false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The first load passes 20, the only value that shows the blocking progress dialog.
        getRandomPhotos(20);

        adapter.setOnLoadMoreListener(onLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry is a loading row. It is removed before the fetch, and after
                // removal list.size() is the old last index.
                list.add(null);
                adapter.notifyItemInserted(list.size() - 1);
                //Load more data for recyclerview
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Remove loading item
                        list.remove(list.size() - 1);
                        adapter.notifyItemRemoved(list.size());
                        //Load data
                        int index = list.size() + 20;
                        getRandomPhotos(index);

                    }
                }, 1000);


            }
        });
    }
    private void getRandomPhotos(final int offset) {
        final ProgressDialog progressDialog = new ProgressDialog(RandomPhotosActivity.this);
        // Later loads pass other values, so they run without a dialog. The same test guards the
        // dismiss calls.
        if(offset == 20){
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        String client_id = "YOUR_UNSPLASH_CLIENT_ID";

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<List<GetPhotosModel>> call = apiService.getRandomPhotos(client_id,offset);
        call.enqueue(new Callback<List<GetPhotosModel>>() {
            @Override
            public void onResponse(Call<List<GetPhotosModel>> call, Response<List<GetPhotosModel>> response) {

                if (progressDialog.isShowing() && offset == 20)
                    progressDialog.dismiss();
                try {
                    // Each call asks for 20 photos more than the list holds. If the adapter already
                    // holds more than 20 items, its loading state is reset and the photos past the
                    // shown ones are appended to its list; otherwise the field points to the
                    // response list, and a new adapter and layout manager are built around it. The
                    // new adapter gets the load-more listener, and the old adapter's scroll
                    // listener is removed, so only one of them asks for more. Exceptions are only
                    // printed.
                    List<GetPhotosModel> photos = response.body();
                    if(adapter.getItemCount()>20)
                    {
                        adapter.setLoaded();
                        list.addAll(photos.subList(list.size(), photos.size()));
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        list = photos;
                        recyclerView.clearOnScrollListeners();
                        LinearLayoutManager layoutManager = new LinearLayoutManager(RandomPhotosActivity.this, LinearLayoutManager.VERTICAL, false);
                        adapter = new ImageListAdapter(getApplicationContext(), list, recyclerView, layoutManager, false);
                        adapter.setOnLoadMoreListener(onLoadMoreListener);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(layoutManager);
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<List<GetPhotosModel>> call, Throwable t) {
                // A failed call closes the dialog and is not retried; the next scroll to the end
                // asks again.
                if (progressDialog.isShowing() && offset == 20)
                    progressDialog.dismiss();
                adapter.setLoaded();

            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
