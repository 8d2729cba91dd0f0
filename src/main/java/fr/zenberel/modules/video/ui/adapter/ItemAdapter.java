/*
 * Binds each Item to an lp_video_item row: its name, a hidden duration, and a picture that Picasso
 * loads from the URL thumbnailUrl picks. Row taps are passed to fireOnClick with the holder's
 * position at tap time. thumbnailUrl is public and static, so the video widget makes the same
 * picture choice.
 */
package fr.zenberel.modules.video.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.video.R;
import fr.zenberel.modules.video.core.model.Item;
import fr.zenberel.modules.video.core.model.Thumbnail;

/**
 * Lists videos or playlists by their picture and name; a tap goes to the click listener.
 */
public class ItemAdapter<T extends Item> extends ArrayListRecyclerAdapter<T, ItemAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_video_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, not captured at bind time, so a row moved
                // since binding still reports its current index.
                fireOnClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T item = getItem(position);
        holder.name.setText(item.getName());
        // Hidden on every bind so a recycled row never keeps a duration from an earlier item;
        // PlaylistAdapter shows it again when a video has one.
        holder.duration.setVisibility(View.GONE);
        // No picture leaves the placeholder.
        Picasso.get().load(thumbnailUrl(item)).placeholder(R.drawable.placeholder_item).into(holder.thumbnail);
    }

    /**
     * The URL of the item's smallest picture, or null when it has none.
     */
    public static String thumbnailUrl(Item item) {
        if (item.getThumbnails() != null) {
            // Qualities are tried in the declaration order of Thumbnail.Quality, and the first one
            // present wins; for example, if only the second declared quality exists, its URL is
            // returned.
            for (Thumbnail.Quality quality : Thumbnail.Quality.values()) {
                Thumbnail thumbnail = item.getThumbnails().get(quality);
                if (thumbnail != null) {
                    return thumbnail.getUrl();
                }
            }
        }
        return null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;
        final TextView name;
        final TextView duration;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            name = itemView.findViewById(R.id.name);
            duration = itemView.findViewById(R.id.duration);
        }
    }
}
