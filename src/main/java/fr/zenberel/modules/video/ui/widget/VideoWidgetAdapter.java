/*
 * Shared base for video widget pages. It owns a VideoManager tied to the widget's source and shows
 * each item's name in the tile's text color. The picture is the one ItemAdapter.thumbnailUrl
 * picks. The adapter itself is the callback for the request its subclass starts: a result replaces
 * the pages and ends loading, while a failure only ends loading.
 */
package fr.zenberel.modules.video.ui.widget;

import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.widget.BaseWidgetRecyclerAdapter;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.video.core.VideoManager;
import fr.zenberel.modules.video.core.model.Item;
import fr.zenberel.modules.video.ui.adapter.ItemAdapter;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The pages of a video widget, one a video or playlist, each with its name and picture in the server's "VIDEO" layout.
 * The subclass asks videoManager for the items.
 */
public abstract class VideoWidgetAdapter<T extends Item> extends BaseWidgetRecyclerAdapter<T, StaticWidgetView> implements ApiCache.Callback<List<T>> {

    protected final VideoManager videoManager = new VideoManager();

    public VideoWidgetAdapter(FlippingWidgetView parentView, WidgetHolder widgetHolder) {
        super(parentView, widgetHolder);
        // This runs inside super() of each subclass, before the subclass constructor starts its
        // request, so the source id is always set when a request is made.
        videoManager.setSourceId(widgetHolder.getSource().getId());
    }

    @Override
    public StaticWidgetView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StaticWidgetView(parent, "VIDEO");
    }

    @Override
    public void onBindViewHolder(StaticWidgetView holder, int position) {
        T item = getItem(position);
        // The "VIDEO" view may have no name or icon view, so each one is bound only when present.
        if (holder.name != null) {
            holder.name.setText(item.getName());
            holder.name.setTextColor(widgetHolder.getTileView().getTextColor());
        }
        if (holder.icon != null) {
            Picasso.get().load(ItemAdapter.thumbnailUrl(item)).into(holder.icon);
        }
    }

    @Override
    public void onDataRetrieved(List<T> data, DateTime expirationDate, boolean wasInCache, Exception e) {
        // The exception and the cache flag are not read; each result replaces every page, so a
        // later result overwrites an earlier one.
        replaceAll(data);
        setLoadingState(false);
    }

    /**
     * The pages shown stay.
     */
    @Override
    public void onDataNotRetrieved(Exception e) {
        setLoadingState(false);
    }
}
