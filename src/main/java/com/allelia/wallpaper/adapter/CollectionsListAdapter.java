/*
 * Adapts a list of collection models into RecyclerView rows. Each row is inflated from
 * collections_row and its five views are looked up once in MyViewHolder. onBindViewHolder fills
 * them from the model at that position and loads the cover and the owner's avatar through Glide.
 */
package com.allelia.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allelia.wallpaper.R;
import com.allelia.wallpaper.model.CollectionsModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CollectionsListAdapter extends RecyclerView.Adapter<CollectionsListAdapter.MyViewHolder> {

    /**
     * Rows are shown in list order; a null list makes the adapter report zero rows.
     */
    private List<CollectionsModel> list;
    private Context context;

    public CollectionsListAdapter(Context context, List<CollectionsModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so that the RecyclerView, not the inflater, adds the
        // row to its parent.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.collections_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The cover photo may be null. Its regular-size URL is read only when a cover is present;
        // otherwise a recycled row's old cover is cleared.
        if (list.get(position).getCoverPhoto() != null)
            Glide.with(context).load(list.get(position).getCoverPhoto().getUrls().getRegular()).into(holder.iv_collection);
        else
            Glide.with(context).clear(holder.iv_collection);

        // The avatar uses the medium-size profile image; unlike the cover, the user and profile
        // image are read with no null check.
        Glide.with(context).load(list.get(position).getUser().getProfileImage().getMedium()).into(holder.profile_image);

        // The title is shown in upper case, so "nature" becomes "NATURE".
        holder.title.setText(list.get(position).getTitle().toUpperCase());
        // The count is joined with a suffix, so 12 shows as "12 Photos".
        holder.total_photos.setText(list.get(position).getTotalPhotos() + " Photos");
        holder.username.setText(list.get(position).getUser().getName());


    }


    @Override
    public int getItemCount() {
        if (list != null)
            return list.size();
        else
            return 0;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView username, total_photos, title;
        CircleImageView profile_image;
        ImageView iv_collection;


        /**
         * Looks up the row's views once, so later binds do not search the layout again.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            total_photos = itemView.findViewById(R.id.total_photos);
            title = itemView.findViewById(R.id.title);
            profile_image = itemView.findViewById(R.id.profile_image);
            iv_collection = itemView.findViewById(R.id.iv_collection);

        }
    }
}
