/*
 * Builds search results from a Domain: ways whose own name or whose sector name contains a text
 * filter, ignoring case. setFilter clears the list, walks stations, sectors and ways, and adds
 * name matches before sector-name matches, each group sorted by way type. onBindViewHolder
 * highlights the filter text in titles and subtitles. A row click goes to fireOnClick, while a
 * click on the favourite icon toggles that way's favourite state and rebinds the row.
 */
package fr.zenberel.modules.lifts.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayType;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.WayUtils;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.model.Sector;
import fr.zenberel.modules.lifts.core.model.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAdapter
        extends ArrayListRecyclerAdapter<SearchAdapter.WayItem, SearchAdapter.ViewHolder> {

    private final Domain domain;
    /**
     * Text from the last setFilter call, passed to StringUtils.selectText when binding.
     */
    private String filter;

    public SearchAdapter(Domain domain) {
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * The filter must not be null, since toLowerCase is called on it.
     */
    public void setFilter(String filter) {

        // The field keeps the caller's casing, while matching below uses the lowercased local
        // copy.
        this.filter = filter;

        clear();

        filter = filter.toLowerCase();

        // With no stations the list stays empty after clear.
        if (domain.getStations() != null) {

            List<WayItem> findByName = new ArrayList<>();
            List<WayItem> findBySectorName = new ArrayList<>();

            for (Station station : domain.getStations()) {

                if (station.getSectors() != null) {

                    for (Sector sector : station.getSectors()) {

                        // Requires getWays to be non-null for every sector.
                        for (Way way : sector.getWays()) {

                            // A way whose name matches goes only into findByName, even if its
                            // sector matches too, so no way is listed twice. Example: filter "bl",
                            // way "Bleue" in sector "Blanc" lands in findByName only.
                            if (way.getName() != null && way.getName().toLowerCase().contains(filter)) {
                                // With more than one station the subtitle is the domain name, a
                                // slash and the sector name; with a single station it is the
                                // sector name alone.
                                if (domain.getStations().size() > 1) {
                                    findByName.add(new WayItem(way, domain.getName() + "/" + sector.getName(), station));
                                } else {
                                    findByName.add(new WayItem(way, sector.getName(), station));
                                }
                            } else if (sector.getName() != null && sector.getName().toLowerCase().contains(filter)) {
                                if (domain.getStations().size() > 1) {
                                    findBySectorName.add(new WayItem(way, domain.getName() + "/" + sector.getName(), station));
                                } else {
                                    findBySectorName.add(new WayItem(way, sector.getName(), station));
                                }
                            }
                        }
                    }
                }
            }

            // Collections.sort is stable, so ways with the same type keep their traversal order
            // within each group.
            Collections.sort(findByName);
            Collections.sort(findBySectorName);

            addAll(findByName);
            addAll(findBySectorName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.lp_runway_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        WayItem item = getItem(position);

        WayUtils.setWayTypeImage(item.way, holder.icon);

        holder.title.setText(StringUtils.selectText(holder.itemView.getContext(), item.way.getName(), filter));
        // The sector label is shown in upper case, or empty when the item has no sector.
        holder.subTitle.setText(StringUtils.selectText(holder.itemView.getContext(), item.sector != null ? item.sector.toUpperCase() : "", filter));
        holder.favorite.setImageResource(FavoriteManager.getActionIconDrawable(holder.itemView.getContext(), item.way, false));
    }

    public class WayItem
            implements Comparable<WayItem> {

        public final Way way;
        public final String sector;
        public final Station station;

        private WayItem(Way way, String sector, Station station) {
            this.way = way;
            this.sector = sector;
            this.station = station;
        }

        /**
         * Orders by descending WayType ordinal, with null types last. Example: if this way's
         * ordinal is 2 and the other's is 0, the result is 0 - 2 = -2, so this way sorts first.
         */
        @Override
        public int compareTo(WayItem o) {

            if (o == this) {
                return 0;
            }

            WayType wayType = way.getWayType();
            WayType wayType1 = o.way.getWayType();

            if (wayType == null) {
                return wayType1 == null ? 0 : 1;
            } else if (wayType1 == null) {
                return -1;
            } else {
                return wayType1.ordinal() - wayType.ordinal();
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView icon;
        final TextView title;
        final TextView subTitle;
        final ImageView favorite;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.subTitle);
            favorite = (ImageView) itemView.findViewById(R.id.favorite);
            itemView.setOnClickListener(this);
            // The favourite icon is hidden when FavoriteManager reports no support, though its
            // listener is still set.
            favorite.setVisibility(FavoriteManager.isSupported() ? View.VISIBLE : View.GONE);
            favorite.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition returns -1 (NO_POSITION) when the holder has no valid position,
            // and such clicks are ignored.
            int position = getAdapterPosition();

            if (position >= 0) {

                WayItem item = getItem(position);

                // The row and the favourite icon share this listener; the clicked view decides
                // which action runs.
                if (view == favorite) {
                    FavoriteManager.toggle(view.getContext(), item.way);
                    notifyItemChanged(position);
                } else {
                    fireOnClick(position);
                }
            }
        }
    }
}
