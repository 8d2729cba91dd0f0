/*
 * Builds the single scrolling list for one station: a station header row, then one collapsible row
 * per sector, each holding that sector's lift and run rows. setFilter rebuilds every row from the
 * station, so setParent and setStation must come before it, and setSortOrder only takes effect on
 * the next rebuild. Sector rows are built collapsed, and setExpandedSectorIds reopens them by
 * sector id after a rebuild; getExpandedSectorIds supplies those ids. The parent fragment gives
 * the context for filtering and the last update state shown in the header. Clicks on a lift or run
 * row go to the click listener with that row's Way.
 */
package fr.zenberel.modules.lifts.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayState;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.WayUtils;
import fr.zenberel.modules.lifts.core.model.Filter;
import fr.zenberel.modules.lifts.core.model.Sector;
import fr.zenberel.modules.lifts.core.model.SortOrder;
import fr.zenberel.modules.lifts.core.model.Station;
import fr.zenberel.modules.lifts.ui.PRLFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.LocalTime;

public class SectorAdapter extends FlexibleAdapter<AbstractFlexibleItem> {


    /**
     * Station whose sectors are listed; setFilter reads it on every rebuild, so it must be set
     * first.
     */
    private Station station;
    private Filter filter;
    /**
     * NORMAL keeps each sector's own way order; any other value sorts ways by name in addSector.
     */
    private SortOrder sortOrder = SortOrder.NORMAL;
    /**
     * Gives the context for sector filtering and the update state for the station header, so it is
     * needed before any rebuild or header bind.
     */
    private PRLFragment parent;
    private ArrayListRecyclerAdapter.OnClickListener<Way> onClickListener;

    public SectorAdapter() {
        super(new ArrayList<>());
    }

    /**
     * Set the parent lifts fragment of this adapter.
     */
    public void setParent(PRLFragment parent) {
        this.parent = parent;
    }

    /**
     * Set the station of this adapter.
     */
    public void setStation(Station station) {
        this.station = station;
        // Rebuilds the rows for the new station with the current filter and no map data.
        setFilter(filter, null);
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setOnClickListener(ArrayListRecyclerAdapter.OnClickListener<Way> onClickListener) {
        this.onClickListener = onClickListener;
    }


    /**
     * Set the current way filter on the adapter.
     */
    public void setFilter(Filter filter, MapData map) {
        this.filter = filter;

        // Removes every row first, so a rebuild never keeps items from an earlier station or
        // filter.
        clear();

        addItem(new StationItem(station));

        if (station.getSectors() != null) {
            // Counted on the unfiltered sectors: a station with one sector gets a zero-height
            // header even if filtering changes its content.
            boolean hideHeaderSector = station.getSectors().size() == 1;
            for (Sector sector : station.getSectors()) {
                Sector filteredSector = sector.getFilteredSector(parent.getContext(), filter, map);
                // Sectors that have no ways left after filtering get no row at all.
                if (filteredSector.getWayNumber() > 0) {
                    addSector(filteredSector, hideHeaderSector);
                }
            }
        }
    }


    private void addSector(Sector sector, boolean hideHeader) {
        // The current item count becomes the sector's position for alternating colours; with the
        // station row first, the first sector gets 1 and the next gets 2, since collapsed sectors
        // add one row each.
        final SectorItem item = new SectorItem(sector, getItemCount(), hideHeader);

        final List<Way> ways;
        if (sortOrder == SortOrder.NORMAL) {
            ways = sector.getWays();
        } else {
            // Sorts by name, placing a way with a null name before named ones; the sector's own
            // list is left in its order.
            ways = sector.getWays().stream().sorted((way1, way2) -> {
                if (way1.getName() == null) {
                    return -1;
                }
                if (way2.getName() == null) {
                    return 1;
                }
                return way1.getName().compareTo(way2.getName());
            }).collect(Collectors.toList());
        }
        for (final Way way : ways) {
            item.addSubItem(new WayItem(item, way));
        }

        addItem(item);
    }


    /**
     * Only SectorItem rows are expandable in this adapter, so each expanded item is read as a
     * SectorItem to get its id.
     */
    public List<Integer> getExpandedSectorIds() {
        List<AbstractFlexibleItem> expandedItems = getExpandedItems();
        List<Integer> ids = new ArrayList<>();

        for (AbstractFlexibleItem item : expandedItems) {
            SectorItem sectorItem = ((SectorItem) item);
            ids.add(sectorItem.sector.getSectorId());
        }
        return ids;
    }


    /**
     * Set the sectors with the given ids as expanded
     */
    public void setExpandedSectorIds(List<Integer> expandedSectors) {

        // Counts visible rows only, so the expected layout is the station row plus collapsed
        // sectors straight after a rebuild.
        int size = getItemCount();

        // Station header plus a single sector: the sector is unique -> expand it
        if (size == 2) {
            AbstractFlexibleItem item = getItem(1); // 0 -> StationItem
            if (item instanceof SectorItem) {
                expand(1);
            }
        } else if (size > 2) {
            // Walks from the last row backward because expanding inserts way rows below a sector;
            // going upward leaves the positions still to visit unchanged, whereas a forward pass
            // would hit shifted indexes.
            for (int i = size; i >= 1; i--) {
                AbstractFlexibleItem item = getItem(i - 1);
                if (item instanceof SectorItem && expandedSectors.contains(((SectorItem) item).sector.getSectorId())) {
                    expand(i - 1);
                }
            }
        }
    }


    //
    // Sector Item
    //

    private class SectorViewHolder extends ExpandableViewHolder {

        final TextView name;
        final ViewGroup blockOpen;
        final ImageView collapseButton;

        SectorViewHolder(View v, FlexibleAdapter adapter) {
            super(v, adapter, true);
            name = v.findViewById(R.id.name);
            blockOpen = (ViewGroup) v.findViewById(R.id.blockOpen);
            collapseButton = (ImageView) v.findViewById(R.id.collapseButton);

            v.setOnClickListener(this);
        }

        /**
         * Picks the down arrow when the sector is expanded and the next arrow when collapsed.
         */
        void updateSectionCollapseToggle() {
            boolean expanded = SectorAdapter.this.isExpanded(getFlexibleAdapterPosition());
            int resourceId = expanded ? R.drawable.lp_common_bottom : R.drawable.lp_common_next;
            collapseButton.setImageDrawable(ContextCompat.getDrawable(collapseButton.getContext(), resourceId));
        }

        @Override
        public void onClick(View view) {
            // The superclass click handling toggles expansion first, so the state read afterwards
            // is the new one.
            super.onClick(view);
            updateSectionCollapseToggle();
        }

    }


    /**
     * Expandable header row for one sector; its WayItem children are its lift and run rows.
     */
    public class SectorItem extends AbstractExpandableHeaderItem<SectorViewHolder, WayItem> {

        private final Sector sector;
        /**
         * Row index at creation, used only to alternate the two grey backgrounds.
         */
        private final int sectorPosition;
        private final boolean hideHeader;

        SectorItem(Sector sector, int sectorPosition, boolean hideHeader) {
            this.setExpanded(false);
            // Turns sticky headers off on the whole adapter each time a sector row is made.
            SectorAdapter.this.setStickyHeaders(false);
            this.sector = sector;
            this.sectorPosition = sectorPosition;
            this.hideHeader = hideHeader;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.lp_lifts_sector_item;
        }

        @Override
        public SectorViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new SectorViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, SectorViewHolder holder,
                                   int position, List<Object> payloads) {

            // A zero height hides the header of a station's only sector while its way rows still
            // show.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, hideHeader ? 0 : RecyclerView.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(layoutParams);


            holder.name.setText(sector.getName());

            // Even positions get grey 1 and odd ones grey 2; for example position 1 gives grey 2
            // and position 2 gives grey 1.
            holder.getContentView().setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                    (sectorPosition % 2 == 0) ? R.color.lp_lifts_background_grey_1 : R.color.lp_lifts_background_grey_2));

            WayUtils.fillStateAndState(holder.blockOpen, sector,
                    ContextCompat.getColor(holder.blockOpen.getContext(), R.color.lp_lifts_foreground_grey));

            // Refreshes the arrow on every bind because recycled holders may carry another
            // sector's state.
            holder.updateSectionCollapseToggle();

        }

        @Override
        public boolean equals(Object o) {
            // Identity equality: items made by a new rebuild never match earlier ones, even for
            // the same sector.
            return this == o;
        }

    }


    //
    // Station Item
    //

    private static class StationViewHolder extends FlexibleViewHolder {

        private final ViewGroup blockOpen;
        private final TextView updateDate;
        private final ImageView updateStatus;
        private final TextView message;

        StationViewHolder(View v, FlexibleAdapter adapter) {
            super(v, adapter);
            blockOpen = (ViewGroup) v.findViewById(R.id.blockOpen);
            updateDate = v.findViewById(R.id.updateDate);
            updateStatus = v.findViewById(R.id.updateStatus);
            message = v.findViewById(R.id.message);
        }

    }


    public class StationItem extends AbstractFlexibleItem<StationViewHolder> {

        private final Station station;

        StationItem(Station station) {
            this.station = station;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.lp_lifts_station_header;
        }

        @Override
        public StationViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new StationViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, StationViewHolder holder,
                                   int position, List<Object> payloads) {

            // Clears the date when absent so a recycled view never shows an older station's date.
            if (station.getDateInfo() != null) {
                holder.updateDate.setText(holder.updateDate.getContext().getString(R.string.lp_lifts_updated) + " " + DateUtils.formatShortDateTime(station.getDateInfo()));
            } else {
                holder.updateDate.setText("");
            }

            // Reads the parent fragment, so the parent must be set before this row is bound.
            UIStateDelegate.setUpdateIcon(holder.updateStatus, SectorAdapter.this.parent.getLastUpdateState());

            WayUtils.fillStateAndState(holder.blockOpen, station,
                    ResourceUtil.getColor(holder.blockOpen.getContext(), R.attr.zenberel_style_navbar_color));

            // The banner shows only when the station has info, that info has a diffusion message
            // and the message allows being shown; otherwise it is hidden.
            if (station.getInfo() != null && station.getInfo().getMessageDiffusion() != null && station.getInfo().getMessageDiffusion().canShowMessageDiffusion()) {
                holder.message.setText(station.getInfo().getMessageDiffusion().getText());
                holder.message.setTextColor(station.getInfo().getMessageDiffusion().getFontColor());
                holder.message.setVisibility(View.VISIBLE);
            } else {
                holder.message.setVisibility(View.GONE);
            }

        }

        @Override
        public boolean equals(Object o) {
            return this == o;
        }
    }


    //
    // Way Item
    //

    private class WayViewHolder extends FlexibleViewHolder implements View.OnClickListener {

        final ImageView level;
        final TextView name;
        final TextView message;
        final TextView waitingTime;
        final TextView time;
        final ImageView groom;
        final ImageView state;

        WayViewHolder(View v, FlexibleAdapter adapter) {
            super(v, adapter);
            level = v.findViewById(R.id.level);
            name = v.findViewById(R.id.name);
            message = v.findViewById(R.id.message);
            waitingTime = v.findViewById(R.id.waiting_time);
            time = v.findViewById(R.id.time);
            groom = v.findViewById(R.id.groom);
            state = v.findViewById(R.id.state);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            // is there an onClickListener... ? is position valid ?
            int position = getAdapterPosition();
            if (onClickListener != null && position != RecyclerView.NO_POSITION) {
                // is it a valid item ?
                AbstractFlexibleItem item = SectorAdapter.this.getItem(position);
                // Only lift and run rows reach the listener, with the row position and its Way.
                if (item instanceof WayItem) {
                    onClickListener.onItemClick(position, ((WayItem) item).way);
                }
            }
        }

    }


    /**
     * Child row of a sector; its header is fixed at construction.
     */
    class WayItem extends AbstractFlexibleItem<WayViewHolder> implements ISectionable<WayViewHolder, SectorItem> {

        private final SectorItem header;
        private final Way way;

        WayItem(SectorItem header, Way way) {
            this.header = header;
            this.way = way;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.lp_lifts_way_item;
        }

        @Override
        public WayViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new WayViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, WayViewHolder holder,
                                   int position, List<Object> payloads) {
            WayUtils.setWayTypeImage(way, holder.level);
            holder.name.setText(way.getName());

            if (StringUtils.hasLength(way.getMessage())) {
                holder.message.setText(way.getMessage());
                holder.message.setVisibility(View.VISIBLE);
            } else {
                holder.message.setVisibility(View.GONE);
            }

            WayUtils.setWayStateImage(way, holder.state);

            WayUtils.setGroomStateImage(way, holder.groom);

            // Default is a black start time; orange marks a changed start hour.
            int color = Color.BLACK;
            String time = null;

            // A start time shows only for forecast states, and a midnight value counts as no time.
            // For example, start 09:00 and updated 09:30 show 09:30 in orange, while an updated
            // hour equal to the start shows 09:00 in black.
            if (WayState.isForecast(way.getState())) {
                if (way.getStartHour() != null && !way.getStartHour().equals(LocalTime.MIDNIGHT)) {
                    time = DateUtils.formatShortTime(way.getStartHour());
                }

                if (way.getUpdatedStartHour() != null && !way.getUpdatedStartHour().equals(LocalTime.MIDNIGHT)
                        && !way.getUpdatedStartHour().equals(way.getStartHour())) {
                    time = DateUtils.formatShortTime(way.getUpdatedStartHour());
                    color = ContextCompat.getColor(holder.time.getContext(), R.color.lp_lifts_orange);
                }
            }

            if (time != null) {
                holder.time.setText(time);
                holder.time.setTextColor(color);
                holder.time.setVisibility(View.VISIBLE);
            } else {
                holder.time.setVisibility(View.GONE);
            }

            // The waiting time applies only to lifts that have a formatted wait.
            if (way instanceof Lift && ((Lift) way).getFormattedWait() != null) {
                holder.waitingTime.setText(holder.itemView.getContext().getString(R.string.lp_lifts_item_waiting_time, ((Lift) way).getFormattedWait()));
                holder.waitingTime.setVisibility(View.VISIBLE);
            } else {
                holder.waitingTime.setVisibility(View.GONE);
            }
        }

        @Override
        public SectorItem getHeader() {
            return header;
        }

        @Override
        public void setHeader(SectorItem header) {
            // Parent section has already been set from its constructor
        }

        @Override
        public boolean equals(Object o) {
            return this == o;
        }
    }


}
