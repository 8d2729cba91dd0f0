/*
 * Builds on the shared ItemAdapter binding by adding the elapsed time of each video.
 */
package fr.zenberel.modules.video.ui.adapter;

import android.text.format.DateUtils;
import android.view.View;

import fr.zenberel.modules.video.core.model.Video;

/**
 * Lists the videos of a playlist, each with its duration.
 */
public class PlaylistAdapter extends ItemAdapter<Video> {

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Video video = getItem(position);
        // A null duration keeps the GONE state set by the parent bind; otherwise the whole seconds
        // are formatted, so 125 seconds shows as 02:05.
        if (video.getDuration() != null) {
            holder.duration.setText(DateUtils.formatElapsedTime(video.getDuration().toStandardSeconds().getSeconds()));
            holder.duration.setVisibility(View.VISIBLE);
        }
    }
}
