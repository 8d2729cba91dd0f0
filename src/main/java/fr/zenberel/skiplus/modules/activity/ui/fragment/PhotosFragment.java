/*
 * Specialises the media screen for photos: it sets the top bar title, the photo media type and the
 * empty-state texts and image, and builds a grid adapter from the ski pass manager's photo
 * metadata.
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

public class PhotosFragment
    extends MediaFragment
{


    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        this.topBarConfig.setTitle(getString(R.string.fragment_activity_pictures));
    }

    @Override
    protected String getEmptyDescription() {
        return getString(R.string.sp_photo_empty_message);
    }

    protected String getEmptyTitle() {
        // The singular title is used only for exactly one current ski pass; zero, two or more
        // passes get the plural text.
        if (SkiPassManager.getInstance(getActivity()).getCurrentSkiPasses().size() == 1) {
            return getString(R.string.sp_photo_no_photo);
        }
        return getString(R.string.sp_photo_no_photos);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Column count and empty title are computed at call time, so the adapter reflects the
        // metadata and passes as they are when it is built.
        return new MediaGridAdapter(getActivity(), R.layout.empty_media_cell, R.layout.picture_media_cell, getEmptyTitle(), getEmptyDescription(), SkiPassManager.getInstance(getActivity()).getPhotosMetaData(), getNumColumns(), getMediaType());
    }

    @Override
    protected int getNumColumns() {
        // One column when the metadata is null or empty, three otherwise; for example, two photos
        // still give three columns.
        if ((SkiPassManager.getInstance(getActivity()).getPhotosMetaData() == null) || (SkiPassManager.getInstance(getActivity()).getPhotosMetaData().size() == 0)) {
            return 1;
        }
        return 3;
    }

    @Override
    protected MediaType getMediaType() {
        return MediaType.Photo;
    }

    @Override
    protected Drawable getEmptyDrawable() {
        return ResourcesCompat.getDrawable(getResources(), (R.drawable.photo_empty), null);
    }

}
