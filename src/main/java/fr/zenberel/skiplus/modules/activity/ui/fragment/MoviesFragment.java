/*
 * Video variant of the media list: one column of video cells built from SkiPassManager's video
 * metadata, with video-specific titles and empty-state texts.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.MediaGridAdapter;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;

public class MoviesFragment extends MediaFragment {


    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.fragment_activity_movies));
    }

    @Override
    protected String getEmptyDescription() {
        return getString(R.string.sp_movie_empty_message);
    }

    protected String getEmptyTitle() {
        // Uses the singular title only for exactly one current pass. Zero passes, or two or more,
        // use the plural; for example, 3 passes gives sp_photo_no_videos.
        if (SkiPassManager.getInstance(getActivity()).getCurrentSkiPasses().size() == 1) {
            return getString(R.string.sp_photo_no_video);
        } else {
            return getString(R.string.sp_photo_no_videos);
        }
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // A new adapter is built on every call, so after a refresh it calls getVideosMetaData
        // again and recomputes the empty title from the current pass count.
        return new MediaGridAdapter(getActivity(), R.layout.empty_media_cell, R.layout.video_media_cell, getEmptyTitle(), getEmptyDescription(), SkiPassManager.getInstance(getActivity()).getVideosMetaData(), getNumColumns(), getMediaType());
    }

    @Override
    protected MediaType getMediaType() {
        return MediaType.Video;
    }

    @Override
    protected Drawable getEmptyDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.video_empty, null);
    }

    @Override
    protected int getNumColumns() {
        // One column, passed to MediaGridAdapter through getAdapter.
        return 1;
    }
}
