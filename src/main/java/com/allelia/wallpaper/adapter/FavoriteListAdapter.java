/*
 * Shows a list of photo models as wallpaper rows; each row can open a detail screen, toggle its
 * favorite state, share the image or save it to the gallery. onCreateViewHolder inflates a row,
 * and onBindViewHolder loads the image and user fields and attaches four click listeners that read
 * the photo at the bound position from obj. Favorite state lives in PreferenceApp: the stored list
 * is reread on every bind and every heart click, matched by photo id, and written back after any
 * change. The flag given at construction decides whether a heart click adds favorites or removes
 * rows from the shown list.
 */
package com.allelia.wallpaper.adapter;

import android.annotation.TargetApi;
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

/**
 * The row type is the base RecyclerView.ViewHolder, so item and progress holders can share one
 * adapter.
 */
public class FavoriteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for a progress row; binding only switches its bar to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private int visibleThreshold = 20;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    List<String> data;
    /**
     * False for a browse list, where the heart adds favorites; true for a list of stored
     * favorites, where a heart click removes the row.
     */
    boolean flag;
    Context context;

    /**
     * obj holds the rows shown and is changed in place when a favorite is removed; list is a
     * working copy of the stored favorites, replaced from preferences before each use.
     */
    List<GetPhotosModel> obj, list = new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;

    Utils utils;
    PreferenceApp pref;

    /**
     * The context must be an Activity, because the image click casts it to one to build the
     * transition. Utils and PreferenceApp are created here once and shared by every row.
     */
    public FavoriteListAdapter(Context context, List<GetPhotosModel> obj, RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, boolean flag) {
        this.context = context;
        this.obj = obj;
        this.recyclerView = recyclerView;
        this.linearLayoutManager = linearLayoutManager;
        this.flag = flag;
        utils = new Utils(context);
        pref = new PreferenceApp(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The item type inflates wallpaper_row; any other type inflates the progress layout.
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.wallpaper_row, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);
            viewHolder = new ViewHolder(itemView);
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, final int position) {

        // Only item holders get data and click listeners.
        if (hold instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) hold;

            // Loads the regular-size URL into the main image; Glide's into() drops any earlier
            // request on this view when a recycled row is rebound.
            Glide.with(context).load(obj.get(position).getUrls().getRegular()).into(holder.wallpaper);

            holder.tv_name.setText(obj.get(position).getUser().getName());
            holder.tv_location.setText(obj.get(position).getUser().getLocation());


            // Sends the whole photo model to DetailActivity as the selected_image extra and
            // animates this image into it as a shared element named by the transitionName string.
            holder.wallpaper.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("selected_image", obj.get(position));
                    String transitionName = context.getString(R.string.transitionName);

                    ViewCompat.setTransitionName(holder.wallpaper, transitionName);
                    // setTransitionGroup exists only from Lollipop onward; turning it off on the
                    // parent stops the parent from moving as one unit, so the image alone is the
                    // shared element.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (holder.wallpaper.getParent() != null) {
                            ((ViewGroup) holder.wallpaper.getParent()).setTransitionGroup(false);
                        }
                    }


                    // The cast throws ClassCastException if the adapter was built with a context
                    // that is not an Activity.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, holder.wallpaper, transitionName);
                    context.startActivity(intent, options.toBundle());
                }
            });


            // Favorites are read again from preferences on every bind, and a null result is
            // treated as empty. The heart shows as selected only when a stored favorite has the
            // same id as this row; a recycled row starts unselected.
            list = pref.getFavoriteList();

            if (list == null) {
                list = new ArrayList<>();
            }
            holder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_unselected));
            for (int i = 0; i < list.size(); i++) {
                // Ids are compared with equals, so a stored copy of the same photo matches even
                // though it is a different object.
                if (obj.get(position).getId().equals(list.get(i).getId())) {
                    holder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_selected));
                    break;
                }
            }


            holder.iv_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rereads preferences at click time, so a change made from another row since
                    // this bind is seen.
                    list = pref.getFavoriteList();
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    // A linear search for this photo's id; index keeps the match so the entry can
                    // be removed by position.
                    boolean is_exist = false;
                    int index = -1;
                    for (int i = 0; i < list.size(); i++) {
                        if (obj.get(position).getId().equals(list.get(i).getId())) {
                            is_exist = true;
                            index = i;
                            break;
                        }
                    }
                    // There are four outcomes. If the photo is not stored: in add mode the heart
                    // is selected and the photo saved; in favorites mode only the icon changes. If
                    // it is stored, its entry is removed from the stored list and saved: in add
                    // mode the heart is unselected; in favorites mode the row is removed too.
                    if (!is_exist) {
                        if (!flag) {
                            holder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_selected));
                            list.add(obj.get(position));
                            // The whole updated list is written back and replaces the stored one.
                            pref.setFavoriteList(list);
                            Toast.makeText(context, "Added to favorite List", Toast.LENGTH_SHORT).show();
                        } else {
                            holder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_unselected));
                        }
                    } else {
                        if (!flag) {
                            holder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_unselected));
                            list.remove(index);
                            pref.setFavoriteList(list);
                        } else {
                            holder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite_selected));
                            list.remove(index);
                            // Removing from obj shifts every later row up by one, so the adapter
                            // is notified before the next layout.
                            obj.remove(position);
                            pref.setFavoriteList(list);
                            notifyItemRemoved(position);
                            // Asks the rows from the removed position onward to rebind, so their
                            // new listeners capture their shifted positions.
                            notifyItemRangeChanged(position, obj.size());
                            Toast.makeText(context, "Removed from favorite List", Toast.LENGTH_SHORT).show();
                        }


                    }
                }
            });

            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The image is fetched again as a bitmap sized for a 500 by 500 target, and
                    // sharing starts only after it has loaded.
                    Glide.with(context)
                            .asBitmap()
                            .load(obj.get(position).getUrls().getRegular())
                            .into(new SimpleTarget<Bitmap>(500, 500) {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    // The MIME type limits the chooser to apps that accept JPEG
                                    // images.
                                    intent.setType("image/jpeg");

                                    // insertImage stores the bitmap in the media store and returns
                                    // a content URI string. That URI becomes the shared stream; when
                                    // the store refuses the image it is null, and nothing is shared.
                                    String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), resource, "Title", null);
                                    if (uri == null)
                                        return;
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                                    // createChooser lets the user pick the receiving app each
                                    // time.
                                    context.startActivity(Intent.createChooser(intent, "Select"));
                                }
                            });


                }
            });

            holder.iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Without storage permission the click does nothing.
                    if (utils.isPermissionGranted()) {

                        // The dialog is shown before the load and dismissed on both the success
                        // path and the failure path.
                        final ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("Downloading Image");
                        progressDialog.show();

                        // The no-argument SimpleTarget asks Glide for the image at its original
                        // size.
                        Glide.with(context)
                                .asBitmap()
                                .load(obj.get(position).getUrls().getRegular())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {
                                            // The photo id is passed in as the name input, and the
                                            // returned file's absolute path is handed to
                                            // addImageToGallery.
                                            File file = Utils.createPngFileFromBitmap(obj.get(position).getId(), resource);
                                            Utils.addImageToGallery(file.getAbsolutePath(), context);
                                            progressDialog.dismiss();
                                            Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();

                                        } catch (Exception e) {
                                            // Any exception from writing or registering the file
                                            // ends here: the dialog is closed and a failure toast
                                            // is shown.
                                            e.printStackTrace();
                                            progressDialog.dismiss();
                                            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                                        }
                                    }


                                });

                    }
                }
            });
        }
        else {
            ((ProgressViewHolder) hold).progressBar
                    .setIndeterminate(true);
        }
    }

    /**
     * Converts dp to pixels by multiplying by the screen density; 8 dp at density 2.0 gives 16 px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }


    @Override
    public int getItemViewType(int position) {
        // Every row is an item while obj is non-null; when obj is null the count is zero, so no
        // type is requested.
        return obj != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public int getItemCount() {
        // A null obj counts as an empty list.
        if (obj != null) {
            return obj.size();
        } else
            return 0;
    }

    /**
     * Keeps the paging listener; setLoaded below clears the loading flag that goes with it.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    /**
     * Holds the image, two text fields and three action icons of a wallpaper row, found once when
     * the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView wallpaper, iv_favorite;
        TextView tv_location, tv_name;
        ImageView iv_download, iv_share;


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


}
