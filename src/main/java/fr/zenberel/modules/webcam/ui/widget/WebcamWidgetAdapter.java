/*
 * On construction it loads the source's webcams with the cache-then-async strategy and becomes the
 * callback. Each result replaces all pages and ends loading, and a failure only ends loading. Each
 * page shows the webcam's name in the tile's text color. Its picture is the one
 * WebcamUtils.getDefinition picks, normal definition first.
 */
package fr.zenberel.modules.webcam.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.widget.BaseWidgetRecyclerAdapter;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.webcam.core.WebcamManager;
import fr.zenberel.modules.webcam.core.WebcamUtils;
import fr.zenberel.modules.webcam.core.model.WebcamItem;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The pages of a webcam widget, one a webcam of the widget's source, with its name and picture in the server's
 * "WEBCAM" layout.
 */
public class WebcamWidgetAdapter extends BaseWidgetRecyclerAdapter<WebcamItem, StaticWidgetView> implements ApiCache.Callback<List<WebcamItem>> {

    public WebcamWidgetAdapter(Context context, FlippingWidgetView parentView, WidgetHolder widgetHolder) {
        super(parentView, widgetHolder);
        // The manager is local and not kept; only the request made here, with this adapter as
        // callback, ties the adapter to its data.
        WebcamManager manager = new WebcamManager();
        manager.setSourceId(widgetHolder.getSource().getId());
        // Issued after super(), so the state from BaseWidgetRecyclerAdapter exists before any
        // callback can replace the pages.
        manager.getWebcams(CacheStrategy.CACHE_THEN_ASYNC, this);
    }

    @Override
    public StaticWidgetView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StaticWidgetView(parent, "WEBCAM");
    }

    @Override
    public void onBindViewHolder(StaticWidgetView holder, int position) {
        WebcamItem webcam = getItem(position);
        // Either view may be absent from the "WEBCAM" layout, so each one is set only when
        // present.
        if (holder.name != null) {
            holder.name.setText(webcam.getName());
            holder.name.setTextColor(widgetHolder.getTileView().getTextColor());
        }
        if (holder.icon != null) {
            // With hd false the normal-definition link is tried first, then the high- and
            // low-definition links, then the webcam's url.
            Picasso.get().load(WebcamUtils.getDefinition(webcam, false)).into(holder.icon);
        }
    }

    @Override
    public void onDataRetrieved(List<WebcamItem> data, DateTime expirationDate, boolean wasInCache, Exception e) {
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
