/*
 * Feeds a RecyclerView of photos, where each row shows an image loaded with Glide, the owner's
 * name and location, and buttons to open, favorite, share or download the photo. The constructor
 * adds a scroll listener to the given RecyclerView, which calls the load-more listener when the
 * user nears the end and then makes no further calls until setLoaded is called. A row whose entry
 * in obj is null is drawn as a spinner instead of a photo. Favorites are stored through
 * PreferenceApp. The flag decides whether tapping a favorited photo also removes its row from obj.
 */
package com.allelia.wallpaper.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.allelia.wallpaper.R;
import com.allelia.wallpaper.activities.DetailActivity;
import com.allelia.wallpaper.helper.OnLoadMoreListener;
import com.allelia.wallpaper.helper.PreferenceApp;
import com.allelia.wallpaper.helper.Utils;
import com.allelia.wallpaper.model.GetPhotosModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes. getItemViewType returns one of these, and onCreateViewHolder uses it to
     * choose the layout and holder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * How many rows may still lie beyond the last visible one before another page is requested.
     */
    private int visibleThreshold = 20;
    private int lastVisibleItem, totalItemCount;
    /**
     * Blocks repeated load-more calls. The scroll listener sets it and only setLoaded clears it,
     * so the caller must call setLoaded after each page arrives.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    List<String> data;
    List<GetPhotosModel> obj;
    Context context;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * When false, the favorite button adds and removes favorites. When true, it never adds one,
     * and removing a favorite also removes its row from obj.
     */
    boolean flag;
    Utils utils;
    /**
     * Holds the last favorites read from preferences. Each bind and each favorite tap overwrites
     * it.
     */
    List<GetPhotosModel> list = new ArrayList<>();
    PreferenceApp pref;

    /**
     * obj is kept by reference, so rows removed here also leave the caller's list. Tapping a photo
     * casts context to Activity, so context must be an Activity for that to work.
     */
    public ImageListAdapter(Context context, List<GetPhotosModel> obj, RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager, boolean flag) {
        this.context = context;
        this.obj = obj;
        this.recyclerView = recyclerView;
        this.linearLayoutManager = linearLayoutManager;
        this.flag = flag;
        utils = new Utils(context);
        pref = new PreferenceApp(context);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 30 items and position 10 as the last visible one, 30 <= 10 + 20 is
                // true, so a load is requested.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so later scrolling makes no call
                    // until setLoaded runs.
                    loading = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every other type, meaning VIEW_PROG, gets the progress bar layout.
        if (viewType == VIEW_ITEM) {
            View v1 = inflater.inflate(R.layout.wallpaper_row, parent, false);
            vh = new ViewHolder(v1);
        } else {
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v2);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            Glide.with(context)
                    .load(obj.get(position).getUrls().getRegular())
                    .into(viewHolder.wallpaper);


            viewHolder.tv_name.setText(obj.get(position).getUser().getName());
            viewHolder.tv_location.setText(obj.get(position).getUser().getLocation());
            viewHolder.wallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DetailActivity.class);
                    // putExtra takes an object only if it is Serializable or Parcelable, so the
                    // model must be one of these.
                    intent.putExtra("selected_image", obj.get(position));
                    String transitionName = context.getString(R.string.transitionName);
                    // The same string is passed to makeSceneTransitionAnimation below, which links
                    // this image as the shared element.
                    ViewCompat.setTransitionName(viewHolder.wallpaper, transitionName);

                    // setTransitionGroup exists only from API 21, so older versions skip this
                    // call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (viewHolder.wallpaper.getParent() != null) {
                            ((ViewGroup) viewHolder.wallpaper.getParent()).setTransitionGroup(false);
                        }

                    }

                    // A cast failure here stops the activity from starting, because the transition
                    // options need a real Activity.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, viewHolder.wallpaper, transitionName);
                    context.startActivity(intent, options.toBundle());
                }
            });

            // Favorites are reread from preferences on every bind and click. A null stored list
            // counts as empty.
            list = pref.getFavoriteList();
            if (list == null) {
                list = new ArrayList<>();
            }
            // Favorites match by id, not by object identity, so a fresh copy of the same photo
            // still shows as selected. A recycled row starts unselected.
            viewHolder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_unselected));
            for (int i = 0; i < list.size(); i++) {
                if (obj.get(position).getId().equals(list.get(i).getId())) {
                    viewHolder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_selected));
                    break;
                }
            }

            viewHolder.iv_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Favorites are reread, so changes made on other screens since the bind are kept.
                    list = pref.getFavoriteList();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    // found becomes 1 when this photo is already in the favorites list, at index.
                    int found = 0, index = -1;
                    for (int i = 0; i < list.size(); i++) {
                        if (obj.get(position).getId().equals(list.get(i).getId())) {
                            found = 1;
                            index = i;
                            break;
                        }
                    }
                    // The photo is not yet a favorite. It is stored and the icon is filled only
                    // when flag is false. With flag set, the icon is cleared and nothing is
                    // stored.
                    if (found == 0) {
                        if (!flag) {
                            viewHolder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_selected));
                            list.add(obj.get(position));
                            pref.setFavoriteList(list);
                            Toast.makeText(context, "Added to favorite List", Toast.LENGTH_SHORT).show();
                        } else {
                            viewHolder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_unselected));
                        }

                    } else {
                        // Tapping a photo that is already a favorite removes its entry from the
                        // stored list. With flag set, the row is removed too.
                        if (!flag) {
                            viewHolder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_unselected));
                            list.remove(index);
                            pref.setFavoriteList(list);
                        } else {
                            // The row is about to leave obj, so only the stored list and the
                            // adapter's notifications matter here. The icon change is soon
                            // replaced when the holder is rebound.
                            viewHolder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_selected));
                            list.remove(index);
                            obj.remove(position);
                            pref.setFavoriteList(list);
                            // Animates the row out. The range update rebinds the rows that follow,
                            // because their click listeners captured their old positions.
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, list.size());
                            Toast.makeText(context, "Removed from favorite List", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            viewHolder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Glide.with(context).asBitmap()
                            .load(obj.get(position).getUrls().getRegular())
                            .into(new SimpleTarget<Bitmap>(500, 500) {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("image/jpeg");
                                    // insertImage writes the bitmap into the MediaStore and
                                    // returns a content URI string, which is what other apps
                                    // receive. It returns null when the store refuses the image,
                                    // and then nothing is shared.
                                    String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                            resource, "Title", null);
                                    // Also skips the chooser, so the user sees no error message.
                                    if (uri == null)
                                        return;
                                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                                    context.startActivity(Intent.createChooser(share, "Select"));
                                }
                            });
                }
            });

            viewHolder.iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When permission is not granted, the tap does nothing at all.
                    if (utils.isPermissionGranted()) {

                        final ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("Downloading Image");
                        progressDialog.show();
                        Glide.with(context)
                                .asBitmap()
                                .load(obj.get(position).getUrls().getRegular())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                        try {
                                            // The file name comes from the photo id, so saving the
                                            // same photo again uses the same name.
                                            File imagePath = Utils.createPngFileFromBitmap(obj.get(position).getId(), resource);
                                            Utils.addImageToGallery(imagePath.getAbsolutePath(), context);
                                            progressDialog.dismiss();
                                            Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            progressDialog.dismiss();
                                            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });


                    }
                }
            });
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Multiplies by the screen density, so 16 dp on a density of 2.0 gives 32 px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getItemViewType(int position) {
        // The null entry that load-more adds is the loading row; every other row is VIEW_ITEM.
        // When obj is null the item count is 0, so nothing is bound.
        return obj.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }


    @Override
    public int getItemCount() {
        // A null obj counts as an empty list.
        return obj != null ? obj.size() : 0;
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter. It looks up all six child views
     * once, so binding needs no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView wallpaper;
        TextView tv_location, tv_name;
        ImageView iv_download, iv_share, iv_favorite;

        public ViewHolder(View itemView) {
            super(itemView);
            wallpaper = itemView.findViewById(R.id.wallpaper);
            tv_location = itemView.findViewById(R.id.tv_location);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_download = itemView.findViewById(R.id.iv_download);
            iv_share = itemView.findViewById(R.id.iv_share);
            iv_favorite = itemView.findViewById(R.id.iv_favorite);
        }
    }

    /**
     * Holds only the spinner. onBindViewHolder makes it indeterminate because the row has no
     * progress to show.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Runs from the scroll listener. When this is null, a load trigger only sets loading.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Call this after new rows are added to obj, so that the next scroll near the end can request
     * another page.
     */
    public void setLoaded() {
        loading = false;
    }
}
