/*
 * Shows the badges for a date range in a grid. afterViews calls loadData, which reads the start
 * and end values from the arguments and asks TrackingDBHelper for matching badges; refreshDisplay
 * then sets a new BadgesGridAdapter on gridView.
 */
package fr.zenberel.skiplus.modules.challenge.ui.fragment;

import android.content.Context;
import android.widget.GridView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.challenge.ui.adapter.BadgesGridAdapter;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.ArrayList;
import java.util.List;

public class BadgesFragment  extends AbstractModuleFragment {
	
	public static final String ARG_START_DATE = "ARG_START_DATE";
	public static final String ARG_END_DATE = "ARG_END_DATE";
	
	protected GridView gridView;
	
	private List<Badge> badgeList = new ArrayList<Badge>();
	
	/**
	 * True only for the first adapter built, so later refreshes do not animate.
	 */
	private Boolean animate = true;
	
	@Override
	protected void setupTopBarConfig ( Context context ) {
		super.setupTopBarConfig( context );
		this.topBarConfig.setTitle( "Badges" );
	}
	
    public void afterViews() {
        loadData();
    }
    
	protected void loadData() {
		// getArguments must be non-null here; a missing date key reads as 0.
		badgeList = TrackingDBHelper.getInstance( getActivity() ).getBadgeListForDates( getArguments().getLong( ARG_START_DATE ), getArguments().getLong( ARG_END_DATE ) );
		refreshDisplay();
	}
	
	protected void refreshDisplay() {
		gridView.setAdapter( new BadgesGridAdapter( getActivity(), R.layout.grid_badges_item, this, null, badgeList, null, animate, 15 ) );
		// Cleared after the first adapter is created.
		animate = false;
	}

}
