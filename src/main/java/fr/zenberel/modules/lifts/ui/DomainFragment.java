/*
 * Shows a domain's name, update time, open-state and level blocks and a clickable list of its
 * stations, all read from a parent PRLFragment that owns loading. The parent is handed in through
 * setParent and calls back domainUpdate and loadingStateChange through ChildLoading when data or
 * load state change; both do nothing while no parent is set. Refresh requests go to the parent,
 * and a station click pushes a StationFragment onto the parent's child stack.
 */
package fr.zenberel.modules.lifts.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.WayUtils;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.model.Station;
import fr.zenberel.modules.lifts.ui.adapter.StationAdapter;

public class DomainFragment extends BaseRecyclerViewFragment implements ArrayListRecyclerAdapter.OnClickListener<Station>, PRLFragment.ChildLoading {

    /**
     * Created once per fragment instance and refilled by domainUpdate with the domain's full
     * station list.
     */
    private final StationAdapter adapter = new StationAdapter();

    /**
     * These view fields are filled by DomainFragment_ once the view exists and set back to null
     * when the view is destroyed.
     */
    ViewGroup blockOpen;
    ViewGroup blockLevel;
    TextView domain;
    TextView updateDate;
    ImageView updateStatus;

    /**
     * Null until setParent; both callbacks below check it, while load and onItemClick expect it to
     * be set.
     */
    private PRLFragment parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lp_lifts_domain, container, false);
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.lp_lifts_domain_title));
    }

    @Override protected void afterViews(){
        adapter.setOnClickListener(this);
        UiUtils.addGrayDivider(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The parent does the actual loading, so the swipe spinner is stopped at once and progress
     * shows through updateStatus instead.
     */
    @Override protected void load(final int cacheStrategy) {
        parent.load(cacheStrategy);
        swipe.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent may have received data or changed state while this screen was not resumed, so
        // both are re-read here.
        domainUpdate();
        loadingStateChange();
    }

    @Override public void onItemClick(int i, Station station) {
        // The parent is set before the push so the station screen can read the parent's domain and
        // state.
        StationFragment f = StationFragment_.builder().stationName(station.getName()).build();
        f.setParent(parent);
        f.setOverrideTitle(station.getName());
        parent.addFragment(f);
    }

    @Override public void setParent(PRLFragment parent) {
        this.parent = parent;
        // Refreshes the icon straight away so it matches the new parent's current state.
        loadingStateChange();
    }

    public void domainUpdate() {
        if (parent != null) {
            Domain d = parent.getDomain();
            // Before the first response the domain is null and the views keep whatever they
            // showed.
            if (d != null) {
                domain.setText(d.getName());
                updateDate.setText(getString(R.string.lp_lifts_updated) + " " + DateUtils.formatShortDateTime(d.getDateInfo()));
                // The same grey is passed to both block fillers.
                @ColorInt int c = ContextCompat.getColor(getContext(), R.color.lp_lifts_foreground_grey);
                WayUtils.fillState(blockOpen, d, c);
                WayUtils.fillLevel(blockLevel, d, c, d.isShowOpenPercentage());
                adapter.replaceAll(d.getStations());
                // Moves the screen out of its loading or empty state.
                stateDelegate.setState(UIStateDelegate.UIState.DATA);
            }
        }
    }

    public void loadingStateChange(){
        if (parent != null) {
            UIStateDelegate.setUpdateIcon(updateStatus, parent.getLastUpdateState());
        }
    }
}
