/*
 * Shows one photo collection: the collection id and model come from the launching intent's bundle,
 * fill the header (title, owner avatar and name, one tag chip per tag), and then the collection's
 * photos are fetched asynchronously into a vertical list. The fields obj and id are set first in
 * onCreate and read by every later step, including the toolbar listener and the network call, so
 * the bundle must be read before anything else runs. The collapsing toolbar shows the collection
 * title only while the app bar is fully collapsed.
 */
package com.allelia.wallpaper.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allelia.wallpaper.R;
import com.allelia.wallpaper.adapter.ImageListAdapter;
import com.allelia.wallpaper.model.CollectionsModel;
import com.allelia.wallpaper.model.GetPhotosModel;
import com.allelia.wallpaper.retrofit2.ApiClient;
import com.allelia.wallpaper.retrofit2.ApiInterface;
import com.nex3z.flowlayout.FlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionItemActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ImageView back;
    String id;
    CollectionsModel obj;
    TextView title, description, profilename;
    CircleImageView profile_image;
    FlowLayout flowLayout;
    ImageListAdapter adapter;
    CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_item);
        getSupportActionBar().hide();

        if (getIntent() != null) {
            final Bundle bundle = getIntent().getBundleExtra("bundle");
            // A missing "id" key yields 0, and the int is turned into text for the request, e.g.
            // 42 becomes "42".
            id = String.valueOf(bundle.getInt("id", 0));
            obj = (CollectionsModel) bundle.getSerializable("obj");
        }
        recyclerView = findViewById(R.id.recyclerview_item_collection);
        profile_image = findViewById(R.id.profile_image);
        back = findViewById(R.id.iv_back);
        title = findViewById(R.id.title);
        flowLayout = findViewById(R.id.flow_layout);
        description = findViewById(R.id.tv_description);
        profilename = findViewById(R.id.profilename);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

        // From here on obj is assumed set, so the bundle must carry a CollectionsModel under
        // "obj".
        title.setText(obj.getTitle());
        Glide.with(this).load(obj.getUser().getProfileImage().getMedium()).into(profile_image);

        profilename.setText("By " + obj.getUser().getName());
        populateViews();
        initCollapsingToolbar();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs last, after the header and listeners are ready; it reads the id parsed above.
        getPhotos();
    }

    private void populateViews() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(flowLayout.getContext());

            // Each tag gets a fresh view inflated from tags_view without attaching it, so that
            // addView can attach it with wrap-content size.
            for (int i = 0; i < obj.getTags().size(); i++) {
                TextView tv = (TextView) layoutInflater.inflate(R.layout.tags_view, flowLayout, false);
                tv.setText(obj.getTags().get(i).getTitle());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flowLayout.addView(tv, layoutParams);
            }
        } catch (Exception e) {

        }

    }

    private void getPhotos() {
        final ProgressDialog progressDialog = new ProgressDialog(CollectionItemActivity.this);
        progressDialog.setMessage("Please wait...");
        // The dialog can't be dismissed by the user; both request callbacks close it, so the
        // screen stays blocked until the request ends.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<GetPhotosModel>> call = apiService.getCollectionsImages(id, "YOUR_CLIENT_ID");
        // enqueue returns at once; the list is only built when a response arrives, and a failure
        // leaves the list empty.
        call.enqueue(new Callback<List<GetPhotosModel>>() {
            @Override
            public void onResponse(Call<List<GetPhotosModel>> call, Response<List<GetPhotosModel>> response) {
                progressDialog.dismiss();
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(CollectionItemActivity.this, LinearLayoutManager.VERTICAL, false);
                // The response body is handed to the adapter as is, together with the list view
                // and the same layout manager set on it below.
                adapter = new ImageListAdapter(CollectionItemActivity.this, response.body(), recyclerView, mLayoutManager, false);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(mLayoutManager);
            }

            @Override
            public void onFailure(Call<List<GetPhotosModel>> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    private void initCollapsingToolbar() {
        final AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // scrollRange starts at -1 to mean not yet measured; it is read once on the first
            // offset callback and reused afterwards.
            int scrollRange = -1;
            boolean isShow = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // fully collapsed, e.g. range 300 and offset -300 sum to 0 and show the title.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(obj.getTitle());
                    collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }
}
