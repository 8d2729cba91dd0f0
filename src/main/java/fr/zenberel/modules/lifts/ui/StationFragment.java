/*
 * Shows the sectors and ways of one station, looked up by stationName in the parent PRLFragment's
 * Domain, with a horizontal filter bar. On each resume domainUpdate reloads the station, rebuilds
 * the list and filters, or calls removeFragment when the station cannot be found. The ids of
 * expanded sectors are copied out of the adapter before each station or filter change and written
 * back after it, and also go into the saved instance state. Tapping a lift first tries a
 * GenericVailInterface source; other way types, or a failed attempt, open a WayFragment in the
 * parent.
 */
package fr.zenberel.modules.lifts.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayType;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.modules.moduleGenericVail.GenericVailInterface;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.model.Filter;
import fr.zenberel.modules.lifts.core.model.FilterCategory;
import fr.zenberel.modules.lifts.core.model.Info;
import fr.zenberel.modules.lifts.core.model.Sector;
import fr.zenberel.modules.lifts.core.model.Station;
import fr.zenberel.modules.lifts.ui.adapter.FilterAdapter;
import fr.zenberel.modules.lifts.ui.adapter.SectorAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.prl_generic_fragment_station_view)
public class StationFragment extends AbstractModuleFragment implements ArrayListRecyclerAdapter.OnClickListener<Way>, FilterAdapter.OnFilterChange, PRLFragment.ChildLoading {

    /**
     * Bundle key for the expanded sector ids.
     */
    private final static String EXPANDED_SECTOR_IDS = "EXPANDED_SECTOR_IDS";

    private Station station;
    private final SectorAdapter adapter = new SectorAdapter();
    private PRLFragment parent;

    @ViewById
    RecyclerView list;

    @ViewById
    ProgressBar loading;

    @ViewById
    RecyclerView filters;

    @ViewById
    View filterHolder;

    /**
     * Ids of sectors shown expanded; copied from the adapter by saveCollapsedSection and replaced
     * by the saved list in onViewStateRestored.
     */
    private ArrayList<Integer> uncollapsedSectorIds = new ArrayList<>();

    @FragmentArg
    String stationName;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // The title comes from the stationName argument.
        topBarConfig.setTitle(stationName);
    }

    @AfterViews
    void afterViews() {
        adapter.setOnClickListener(this);
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
        // The cast requires filterHolder to sit directly in a CoordinatorLayout, which lets the
        // attached behavior act on it.
        final CoordinatorLayout.LayoutParams filterHolderCordinatorLP = (CoordinatorLayout.LayoutParams) filterHolder.getLayoutParams();
        filterHolderCordinatorLP.setBehavior(new BottomNavigationViewBehavior());
        UiUtils.addGrayDivider(list);
        list.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captured on pause so that onSaveInstanceState, which follows, stores the current
        // expansion.
        saveCollapsedSection();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The station is reloaded on every resume, so changes to the parent's domain while paused
        // are shown.
        domainUpdate();
    }

    private void saveCollapsedSection() {
        // An adapter that shows no station yet, as after a restore, holds nothing to keep.
        if (adapter.getItemCount() == 0) return;
        uncollapsedSectorIds.clear();
        uncollapsedSectorIds.addAll(adapter.getExpandedSectorIds());
    }

    private void restoreCollapsedSection() {
        // Applies the kept ids to the adapter; used right after the adapter gets a new station or
        // filter.
        adapter.setExpandedSectorIds(uncollapsedSectorIds);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList(EXPANDED_SECTOR_IDS, uncollapsedSectorIds);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Replaces the list with the one stored by onSaveInstanceState, to be applied on the
            // next domainUpdate.
            uncollapsedSectorIds = savedInstanceState.getIntegerArrayList(EXPANDED_SECTOR_IDS);
        }
    }

    @Override
    public void onItemClick(int position, final Way item) {
        // Success needs no further step; on failure the way opens in a WayFragment instead.
        openItemInShazam(item, new GenericVailInterface.OpenLiftCallback() {
            @Override
            public void succeed() {
            }

            @Override
            public void failed() {
                // Relies on station having been set by domainUpdate.
                final WayFragment wayFragment = WayFragment_.builder().fakeId(item.getFakeId(station.getName()))
                    .wayType(item.getWayType()).slopeMapId(station.getSlopeMapId()).build();
                wayFragment.setParent(parent);
                final Sector sector = station.getSector(item);
                // The sector name is used as title only when the station can map the way to a
                // sector.
                if (sector != null) wayFragment.setOverrideTitle(sector.getName());
                parent.addFragment(wayFragment);
            }
        });
    }

    private void openItemInShazam(Way item, GenericVailInterface.OpenLiftCallback callback) {
        // Only lifts are sent to the external source; other way types fail at once and fall back
        // to WayFragment.
        if(item.getWayType() != WayType.LIFT) {
            callback.failed();
            return;
        }
        // Takes the first configured source whose factory implements GenericVailInterface; without
        // one, or without a context, the call fails.
        final Source genericVailSource = Config.getInstance().getFirstSourceWithInterface(GenericVailInterface.class);
        if(genericVailSource == null || getContext() == null) {
            callback.failed();
            return;
        }

        // The spinner is shown while the lift opens and hidden on either outcome before the
        // caller's callback runs.
        loading.setVisibility(View.VISIBLE);
        ((GenericVailInterface) genericVailSource.getFactory()).openLift(requireContext(), item.getLumiplayId(), new GenericVailInterface.OpenLiftCallback() {
            @Override
            public void succeed() {
                loading.setVisibility(View.GONE);
                callback.succeed();
            }

            @Override
            public void failed() {
                loading.setVisibility(View.GONE);
                callback.failed();
            }
        });
    }

    private void createFilters() {
        // The filter list is null until views are bound.
        if (filters == null) return;
        ArrayList<Filter> currentFilters = new ArrayList<>();
        Info info = station.getInfo();
        if (info != null && info.getCategories() != null) {
            for (FilterCategory cat : info.getCategories()) {
                // Only active categories that have a type are kept, in category order.
                if (cat.isActive() && cat.getType() != null) currentFilters.add(cat.getType());
            }
        }

        if (currentFilters.size() > 0) {
            FilterAdapter filtersAdapter = new FilterAdapter(this);
            filtersAdapter.addAll(currentFilters);
            filters.setLayoutManager(new LinearLayoutManager(filters.getContext(), RecyclerView.HORIZONTAL, false));
            filters.setAdapter(filtersAdapter);
            // The first filter is applied at once; for example active categories A and C with
            // inactive B give filters A and C, A is applied and the bar shows, while a single
            // filter is applied but its bar stays hidden.
            onFilterChange(currentFilters.get(0));
        }

        filters.setVisibility(currentFilters.size() <= 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onFilterChange(Filter filter) {
        // Saved before and restored after the adapter gets the new filter, so the same sectors
        // stay expanded.
        saveCollapsedSection();
        adapter.setFilter(filter, new MapData(station.getSlopeMapId()));
        restoreCollapsedSection();
    }

    @Override
    public void setParent(PRLFragment parent) {
        this.parent = parent;
        // The adapter receives the parent as well.
        this.adapter.setParent(parent);
    }

    @Override
    public void domainUpdate() {
        // Reset first, so a station missing from a new domain is not kept from an earlier load.
        station = null;
        if (parent != null) {
            Domain domain = parent.getDomain();
            if (domain != null) {
                station = domain.getStation(stationName);
                this.adapter.setSortOrder(domain.getSortOrder());
            }
            if (station != null) {
                // Expansion is saved before and restored after setStation, then the filter bar is
                // rebuilt, which applies the first filter again.
                saveCollapsedSection();
                this.adapter.setStation(station);
                restoreCollapsedSection();
                createFilters();
            } else {
                // Taken when the parent has no domain or the domain has no station with this name.
                removeFragment(1);
            }
        }
    }

    @Override
    public void loadingStateChange() {
        // Refreshes only the adapter's first item when the parent's loading state changes.
        this.adapter.notifyItemChanged(0);
    }
}
