/*
 * Binds each WebcamItem to an lp_webcam_item row: its name, and the thumbnail link Picasso loads
 * into the row's image. Taps are passed to fireOnClick with the holder's position at tap time. The
 * row uses getThumbnailLink, while the widget picks a larger picture through
 * WebcamUtils.getDefinition.
 */
package fr.zenberel.modules.webcam.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.webcam.R;
import fr.zenberel.modules.webcam.core.model.WebcamItem;

/**
 * Lists webcams by their thumbnail and name; a tap goes to the click listener.
 */
public class WebcamAdapter extends ArrayListRecyclerAdapter<WebcamItem, WebcamAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_webcam_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so a row moved since binding reports its
                // current index.
                fireOnClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WebcamItem webcam = getItem(position);
        holder.name.setText(webcam.getName());
        // No thumbnail leaves the placeholder.
        String thumbnail = StringUtils.hasLength(webcam.getThumbnailLink()) ? webcam.getThumbnailLink() : null;
        Picasso.get().load(thumbnail).placeholder(R.drawable.placeholder_item).into(holder.thumbnail);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            name = itemView.findViewById(R.id.name);
        }
    }
}
