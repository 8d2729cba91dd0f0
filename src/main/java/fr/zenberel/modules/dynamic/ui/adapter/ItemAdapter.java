/*
 * Binds a listing's items to rows and picks the row class from the item's content type. The shared
 * settings (configuration, sort, date interval, highlight) are kept in fields and handed to every
 * row at bind time, so they take effect on rows bound after they are set. replaceAll sets the sort
 * and interval together with the new items.
 */
package fr.zenberel.modules.dynamic.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.DynamicType;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;
import fr.zenberel.modules.dynamic.ui.tile.DynamicArticleView;
import fr.zenberel.modules.dynamic.ui.tile.DynamicItemView;
import fr.zenberel.modules.dynamic.ui.tile.DynamicWebcamView;

import java.util.List;

import org.joda.time.Interval;

/**
 * The rows of a listing's items, as the server's layouts draw articles, webcams and other items;
 * a tap on a row goes to the click listener.
 */
public class ItemAdapter extends ArrayListRecyclerAdapter<Item, DynamicItemView> {

    /**
     * The subclass fills this when it builds the adapter; every row gets it at bind time.
     */
    LocationManager locationManager;

    private Configuration configuration;
    private String highLight;
    private SortType sortType;
    private Interval interval;

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * The text to highlight in the rows, as a search typed it.
     */
    public void setHighLight(String highLight) {
        this.highLight = highLight;
    }

    /**
     * Shows these items, as sorted with the sort and dated for the interval (null for any date).
     */
    public void replaceAll(List<Item> items, SortType sortType, Interval interval) {
        // Sort and interval are stored before the items are replaced, so any row bound after the
        // replacement sees them.
        this.sortType = sortType;
        this.interval = interval;
        // The items are shown in the order given; this adapter does not sort them.
        replaceAll(items);
    }

    @Override
    public int getItemViewType(int position) {
        DynamicType type = getItem(position).getData().getType();
        // Only articles and webcams get their own view type, their enum ordinal; every other type
        // shares 0. Example: a webcam returns WEBCAM.ordinal(), so onCreateViewHolder builds a
        // DynamicWebcamView for it.
        return type == DynamicType.ARTICLE || type == DynamicType.WEBCAM ? type.ordinal() : 0;
    }

    @NonNull
    @Override
    public DynamicItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DynamicItemView view;
        if (viewType == DynamicType.ARTICLE.ordinal()) {
            view = new DynamicArticleView(parent, null, false);
        } else if (viewType == DynamicType.WEBCAM.ordinal()) {
            view = new DynamicWebcamView(parent, null, false);
        } else {
            view = new DynamicItemView(parent, null, false);
        }
        // Every kind of row shares one height from the dimension resource.
        view.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.lp_dynamic_item_height)));
        // The position is read when the row is tapped, so the reported item is the one at that
        // place now.
        view.itemView.setOnClickListener(v -> fireOnClick(view.getAdapterPosition()));
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicItemView holder, int position) {
        // Every setting is pushed on each bind because rows are reused for other items and would
        // otherwise keep an earlier item's values.
        holder.setLocationManager(locationManager);
        holder.setConfiguration(configuration);
        holder.setSortType(sortType);
        holder.setDateFilterInterval(interval);
        holder.setHighLight(highLight);
        // setData comes last, so the row already has every setting when it shows the item.
        holder.setData(holder.itemView.getContext(), getItem(position));
    }
}
