/*
 * Feeds a SuperSLiM-laid-out RecyclerView with media cells, day headers and an empty-state row.
 * The constructor copies the given media and sorts them newest first. For photos only, it inserts
 * a header item before the first photo of each calendar day and records those indices in
 * mHeaderPosition. Binding, view-type lookup, section starts and click handling all read that
 * index list to tell headers from cells, so the list and the indices must change together. Tapping
 * a photo opens a pager over the photo URLs with headers removed, tapping any other type starts
 * the video screen, and an optional share button shares the label and video URL.
 */
package fr.zenberel.skiplus.modules.activity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;

import fr.zenberel.modules.common.ui.ImagesPagerActivity_;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.fragment.VideoActivity_;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaObject;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;
import fr.zenberel.skiplus.modules.tracking.ui.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int CELL         = 1;
    private static final int STICKY_HEADER = 2;
    private static final int EMPTY_CONTENT = 3;

    /**
     * Layout ids inflated for media cells (mResource) and for the single empty-state row
     * (mEmptyResource).
     */
    private final int mResource;
    private final int mEmptyResource;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Adapter rows in display order: the sorted media plus, for photos, the inserted header
     * copies. It stays null when the constructor receives null.
     */
    private ArrayList<MediaObject> mMediaObjects;
    private MediaType mMediaType;

    private String mEmptyTitle;
    private String mEmptyDescription;

    /**
     * Divisor of the screen width that gives a photo cell's height, so it must be non-zero
     * whenever photos are bound.
     */
    private int mItemByRow;

    /**
     * Ascending adapter indices of the header rows in mMediaObjects. It stays empty for non-photo
     * types, so those lists have no headers.
     */
    private final ArrayList<Integer> mHeaderPosition = new ArrayList<>();

    public MediaGridAdapter(Context context, int resourceEmptyId, int resourceId,
                            String emptyTitle, String emptyDescription, ArrayList<MediaObject> mediaObjects, int itemByRow, MediaType mediaType) {
        mContext = context;
        this.mResource = resourceId;
        this.mEmptyResource = resourceEmptyId;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEmptyTitle = emptyTitle;
        mEmptyDescription = emptyDescription;

        // The list itself is copied, while its elements are shared, so sorting and header
        // insertion leave the caller's list as it was.
        if (mediaObjects != null) {
            mMediaObjects = new ArrayList<>(mediaObjects);
        }

        mItemByRow = itemByRow;
        mMediaType = mediaType;

        if (mMediaObjects != null && mMediaObjects.size() > 0) {
            class DateDescendingComparator implements Comparator<MediaObject> {
                @Override
                public int compare(MediaObject lhs, MediaObject rhs) {
                    // Negating the date comparison sorts the newest media first.
                    return -(lhs.getDate().compareTo(rhs.getDate()));
                }
            }

            Collections.sort(mMediaObjects, new DateDescendingComparator());

            if (mMediaType == MediaType.Photo) {

                ArrayList<Long> headerItem = new ArrayList<>();
                // currentPosition tracks where each photo will sit once headers are inserted, so
                // it advances for a header slot as well as for the photo.
                int currentPosition = 0;

                for (MediaObject mediaObject : mMediaObjects) {

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(mediaObject.getDate());

                    // Truncates the photo date to local midnight so every photo of the same
                    // calendar day yields the same key. Calendar months are zero-based, hence the
                    // +1 for Joda.
                    DateTime jodaTime = new DateTime(cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH) + 1,
                            cal.get(Calendar.DAY_OF_MONTH), 0, 0);

                    // This is the first photo of a new day, so its header takes currentPosition
                    // and the photo moves one slot down. Example: dates day1, day1, day2 give
                    // header positions 0 and 3 and a final list of header, photo, photo, header,
                    // photo.
                    if (headerItem.contains(jodaTime.getMillis()) == false) {
                        headerItem.add(jodaTime.getMillis());
                        mHeaderPosition.add(currentPosition);
                        currentPosition++;
                    }

                    currentPosition++;
                }
            }

            // Headers are inserted in ascending order, so the element found at each index is
            // already the day's first photo, shifted by earlier inserts, and a copy rebuilt from
            // its JSON becomes the header row. In the example, inserting at 0 copies photo 1, then
            // inserting at 3 copies photo 3.
            for (Integer currentHeaderPosition : mHeaderPosition) {
                mMediaObjects.add(currentHeaderPosition, new MediaObject(mMediaObjects.get(currentHeaderPosition).extractJSONRepresentation()));
            }
        }

    }

    /**
     * Fallback for invalid media or a failed image load: it hides the spinner and shows the
     * placeholder drawable.
     */
    private void setDefaultImage(final CellViewHolder cellViewHolder) {
        cellViewHolder.progressBar.setVisibility(View.GONE);
        cellViewHolder.mediaImage.setImageResource(R.drawable.placeholder_item);
    }

    /**
     * Returns null while only the empty row is shown. Otherwise the position indexes mMediaObjects
     * directly, header rows included.
     */
    public MediaObject getItem(int position) {

        if (mMediaObjects == null || mMediaObjects.size() == 0) {
            return null;
        } else {
            return mMediaObjects.get(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case CELL:
                view = mInflater.inflate(this.mResource, viewGroup, false);
                viewHolder = new CellViewHolder(view);
                break;

            case STICKY_HEADER:
                view = mInflater.inflate(R.layout.header_media_cell, viewGroup, false);
                viewHolder = new HeaderViewHolder(view);
                break;

            case EMPTY_CONTENT:
                view = mInflater.inflate(this.mEmptyResource, viewGroup, false);
                viewHolder = new EmptyViewHolder(view);
                break;

            // An unknown view type leaves viewHolder null.
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Photo lists with content use the grid section manager, while empty photo lists and every
        // other type use the linear one.
        if (mMediaType == MediaType.Photo && mMediaObjects != null && mMediaObjects.size() > 0) {
            GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(viewHolder.itemView.getLayoutParams());
            lp.setSlm(GridSLM.ID);
            // For example, a 1080 px wide screen with mItemByRow 3 gives 360 px cells. The grid
            // column count set below is fixed at 3 whatever mItemByRow is.
            int cellHeight = ScreenUtils.getScreenWidth(mContext) / mItemByRow;
            lp.setNumColumns(3);
            // Headers keep their inflated height; only cells get the computed one.
            if (getItemViewType(position) == CELL) {
                lp.height = cellHeight;
            }
            // The section manager needs each row's section start to group cells under their sticky
            // header.
            lp.setFirstPosition(sectionFirstPositionForPosition(position));
            viewHolder.itemView.setLayoutParams(lp);
        } else {
            LayoutManager.LayoutParams lp = LayoutManager.LayoutParams.from(viewHolder.itemView.getLayoutParams());
            lp.setSlm(LinearSLM.ID);
            lp.setFirstPosition(sectionFirstPositionForPosition(position));
            viewHolder.itemView.setLayoutParams(lp);
        }


        switch (getItemViewType(position)) {
            case CELL:
                final CellViewHolder cellViewHolder = (CellViewHolder) viewHolder;
                final MediaObject mediaObject = getItem(position);

                // Title and timestamp views are optional in the cell layout, so each is set only
                // when the layout provides it.
                if (cellViewHolder.titleText != null) {
                    cellViewHolder.titleText.setText(mediaObject.getMediaLabel());
                }

                if (cellViewHolder.timestampText != null) {
                    cellViewHolder.timestampText.setText(mediaObject.timeStampDesc());
                }

                // The spinner stays visible until Picasso reports success. On error, or for
                // invalid media, the placeholder replaces it.
                if (mediaObject.isValid()) {
                    cellViewHolder.progressBar.setVisibility(View.VISIBLE);

                    final Callback circleImageCallback = new Callback() {
                        @Override
                        public void onSuccess() {
                            cellViewHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            setDefaultImage(cellViewHolder);
                        }
                    };

                    // Photos are fitted to the view's measured size, while other types are resized
                    // to fixed dimension resources before cropping.
                    if (mMediaType == MediaType.Photo) {
                        Picasso.get()
                                .load(mediaObject.getUrl())
                                .fit().centerCrop()
                                .into(cellViewHolder.mediaImage, circleImageCallback);
                    } else {
                        Picasso.get()
                                .load(mediaObject.getUrl())
                                .resizeDimen(R.dimen.video_image_width, R.dimen.video_cell_height)
                                .centerCrop()
                                .into(cellViewHolder.mediaImage, circleImageCallback);
                    }

                } else {
                    setDefaultImage(cellViewHolder);
                }

                // The listener is rebound on every bind, so it captures the mediaObject currently
                // shown for the non-photo branch.
                cellViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mMediaType == MediaType.Photo) {
                            // Collects the URLs of every non-header row in order, so the pager's
                            // indices match getPositionWithoutHeader. The local position counts
                            // rows of mMediaObjects, not the bound position.
                            ArrayList<String> urls = new ArrayList<>();
                            int position = 0;
                            for (MediaObject mediaObject : mMediaObjects) {
                                if (mHeaderPosition.contains(position) == false) {
                                    urls.add(mediaObject.getUrl());
                                }
                                position++;
                            }

                            // Ouvre le pager pour afficher les items
                            ImagesPagerActivity_.intent(mContext)
                                    .overidedTitle(mContext.getString(R.string.fragment_activity_pictures))
                                    .urls(urls)
                                    .menuShareIsPresent(true)
                                    .clickedPosition(getPositionWithoutHeader(viewHolder.getAdapterPosition()))
                                    .start();
                        } else {
                            // Non-photo media open the video screen with the video URL, titled
                            // with the media label.
                            mContext.startActivity(VideoActivity_.intent(mContext)
                                    .url(mediaObject.getUrlVideo())
                                    .overidedTitle(mediaObject.getMediaLabel()).get());
                        }
                    }
                });

                break;

            case STICKY_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                // A header row is a copy of its day's first photo, so that photo's date provides
                // the header text.
                MediaObject headerItem = getItem(position);

                headerViewHolder.titleText.setText(headerItem.dateTimeStampDesc());

                break;

            case EMPTY_CONTENT:
                // The empty row shows the title and description strings given to the constructor.
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
                emptyViewHolder.titleText.setText(mEmptyTitle);
                emptyViewHolder.descriptionText.setText(mEmptyDescription);
                break;
        }
    }

    /**
     * Shares a message built from the media label and video URL. The second argument to
     * shareUrlOrText is passed as null.
     */
    public void share(final MediaObject mediaObject) {
        ShareUtils.shareUrlOrText(mContext, null,
                mContext.getString(R.string.sp_share_discover_my_video_message, mediaObject.getMediaLabel(), mediaObject.getUrlVideo()));
    }

    /**
     * Holds one cell's views. The share button is optional, and when present this holder is its
     * click listener.
     */
    private class CellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView mediaImage;
        final TextView titleText;
        final TextView timestampText;
        final ProgressBar progressBar;
        final View share;

        CellViewHolder(View itemView) {
            super(itemView);
            mediaImage = (ImageView) itemView.findViewById(R.id.photo);
            titleText = (TextView) itemView.findViewById(R.id.title);
            timestampText = (TextView) itemView.findViewById(R.id.timestamp);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            share = itemView.findViewById(R.id.share);
            if (share != null) {
                share.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // When the holder has no current adapter position, no share is attempted.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                MediaObject meadiaObject = getItem(position);
                if (meadiaObject != null) {
                    share(meadiaObject);
                }
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView descriptionText;

        EmptyViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            descriptionText = (TextView) itemView.findViewById(R.id.description);
        }
    }

    /**
     * Converts an adapter index into an index in the header-free URL list by subtracting the
     * headers above it. Example: with headers at 0 and 3, position 4 gives 4 - 2 = 2.
     */
    private int getPositionWithoutHeader(int position) {
        int headerCount = 0;
        for (Integer currentHeaderPosition : mHeaderPosition) {
            if (currentHeaderPosition < position) {
                headerCount++;
            }
        }
        return position - headerCount;
    }

    /**
     * Returns the index of the header that opens the position's section. A header or position 0
     * maps to itself, and any other row maps to the last header before it, which relies on
     * mHeaderPosition being ascending. With headers 0 and 3, position 2 gives 0 and position 4
     * gives 3, and with no headers every row gives 0.
     */
    private int sectionFirstPositionForPosition(int position) {
        int lastHeader = 0;
        if (position == 0 || isHeaderAtPosition(position)) {
            lastHeader = position;
        } else {
            for (Integer headerPosition : mHeaderPosition) {
                if (headerPosition < position) {
                    lastHeader = headerPosition;
                } else {
                    break;
                }
            }
        }

        return lastHeader;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty-state row appears only when there is no content, and getItemCount then reports
        // it as the sole row.
        if (position == 0 && (mMediaObjects == null || mMediaObjects.size() == 0)) {
            // Techniquement cela correspond au cas ou nous avons un EmptyView
            return EMPTY_CONTENT;
        } else if (isHeaderAtPosition(position)) {
            return STICKY_HEADER;
        }

        return CELL;
    }

    private Boolean isHeaderAtPosition(final int position) {
        return mHeaderPosition.contains(position);
    }

    @Override
    public int getItemCount() {
        // Reports one row when there is nothing to show, so the empty-state view is displayed.
        return mMediaObjects != null && mMediaObjects.size() > 0 ? mMediaObjects.size() : 1; // EmptyView
    }
}
