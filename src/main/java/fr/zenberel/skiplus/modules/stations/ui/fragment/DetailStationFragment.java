/*
 * Shows one ski station: a weather and snow report fetched over the network, the station's season
 * challenges read from the local database, an optional banner that opens the station's own app,
 * and a favourite toggle in the top bar. Once the views are bound, afterViews hides the banner,
 * attaches the challenge adapter and starts loadData and loadChallenges. In DetailStationFragment_
 * those two loads run on a background thread, while refresh, refreshChallengeList and
 * displayDialog are posted back to the UI thread. The station field must be set from the fragment
 * arguments before views are built or the menu is prepared, because those paths dereference it.
 */
package fr.zenberel.skiplus.modules.stations.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.ThirdPartyApplication;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengeFragment_;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengesFragment_;
import fr.zenberel.skiplus.modules.stations.R;
import fr.zenberel.skiplus.modules.stations.ui.adapter.ChallengeListAdapter;
import fr.zenberel.skiplus.modules.tracking.core.rest.DetailStation;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.tracking.ui.utils.SkiPlusImageUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.io.IOException;
import java.util.List;

/**
 * Acts as the click listener for its own challenge adapter, so onItemClick decides which challenge
 * screen a tapped row opens.
 */
public class DetailStationFragment extends AbstractModuleFragment implements ArrayListRecyclerAdapter.OnClickListener<Challenge> {

    /**
     * Menu id used both to add the favourite action and to recognise it in onOptionsItemSelected;
     * removing this id before re-adding keeps the action from appearing twice.
     */
    private static final int FAVORITES_ITEM_ID = 10;

    /**
     * Station being shown; it is filled from the fragment arguments and written back to the
     * database whenever its favourite flag is toggled.
     */
    Station station;

    protected RelativeLayout downloadApplicationLayout;

    //top
    protected ImageView stationImage;

    RecyclerView challengeList;
    LinearLayout seasonChallengeLayout;

    //middle
    ImageView heightImageView;

    TextView heightTempTextView;

    ImageView lowImageView;

    TextView lowTempTextView;

    //bottom
    TextView heightSnowHeightTextView;

    TextView lowSnowHeightTextView;

    TextView freshSnowHeightTextView;

    TextView skiLiftTextView;

    TextView trackTextView;

    private MenuItem menuItem;

    private TrackingRestService trackingRestService;

    private ChallengeListAdapter adapter;

    /**
     * Web service base URL; relative image paths from DetailStation are appended to it as they
     * are.
     */
    private String baseUrlImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseUrlImage = ConfigHelper.getInstance(getActivity()).getURLWebService();
        trackingRestService = new TrackingRestService(getActivity());
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(station != null ? station.getName() : null);
    }

    protected void afterViews() {
        // Hidden until refresh finds app data, so the banner stays hidden while the report loads
        // and when the request fails.
        downloadApplicationLayout.setVisibility(View.GONE);
        // The adapter is created once per fragment instance and reattached to each new
        // RecyclerView, so a recreated view reuses it; the divider is added only together with
        // that first creation.
        if (adapter == null) {
            adapter = new ChallengeListAdapter(getContext(), R.layout.challenge_item);
            adapter.setOnClickListener(this);
            UiUtils.addDivider(challengeList, R.drawable.sp_station_item_spacer, 0);
        }
        challengeList.setAdapter(adapter);
        // Both loads start once per view creation; in DetailStationFragment_ they run off the UI
        // thread and hand their results to the UI-thread overrides.
        loadData();
        loadChallenges();
    }

    protected void loadChallenges() {
        refreshChallengeList(TrackingDBHelper.getInstance(getActivity()).getChallengeListByStation(station.getId()));
    }

    protected void refreshChallengeList(List<Challenge> challenges) {
        // With no challenges the whole season section is hidden and the adapter keeps whatever it
        // held before; otherwise its contents are replaced wholesale.
        if (challenges.size() > 0) {
            seasonChallengeLayout.setVisibility(View.VISIBLE);
            adapter.replaceAll(challenges);
        } else {
            seasonChallengeLayout.setVisibility(View.GONE);
        }
    }

    protected void loadData() {
        try {
            // Blocking network call; with DetailStationFragment_ it runs on a background thread,
            // and refresh is posted back to the UI thread.
            refresh(trackingRestService.getDetailStation(station.getId()));
        } catch (IOException e) {
            // The fragment may be detached by the time the request fails, and getString needs an
            // attached fragment, so the dialog is skipped in that case.
            if (getActivity() != null) {
                displayDialog(android.R.drawable.ic_dialog_alert,
                        getString(R.string.fragment_detail_station_network_error_title),
                        getString(R.string.weather_error_cantRetrieveData));
                e.printStackTrace();
            }
        }
    }


    protected void refresh(final DetailStation detailStation) {
        final FragmentActivity activity = getActivity();
        // Everything is skipped when detached, since the resource lookups below go through the
        // activity.
        if (activity != null) {
            //application
            if (detailStation.getAppIdAndroid() != null && detailStation.getUrlImageApplication() != null) {
                downloadApplicationLayout.setVisibility(View.VISIBLE);
                SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + detailStation.getUrlImageApplication(),
                        stationImage, true, false);
                downloadApplicationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ThirdPartyApplication application = new ThirdPartyApplication(detailStation.getAppIdAndroid());
                        redirectDataModel(application);
                    }
                });
            } else {
                downloadApplicationLayout.setVisibility(View.GONE);
            }
            //top view
            //ETAT CIEL ALTITUDE
            if (detailStation.getEtatCielAltitude() != null && 100 <= detailStation.getEtatCielAltitude() && detailStation.getEtatCielAltitude() <= 117) {
                heightImageView.setImageResource(activity.getResources()
                        .getIdentifier("meteo_small_" + detailStation.getEtatCielAltitude(), "drawable", getActivity().getPackageName()));
            }
            //TEMP ALTITUDE
            if (detailStation.getTempAltitude() != null) {
                // Adds a degree sign, e.g. -3 becomes -3°; a null temperature leaves the previous
                // text.
                heightTempTextView.setText(detailStation.getTempAltitude() + "\u00B0");
            }
            //ETAT CIEL STATION
            if (detailStation.getEtatCielStation() != null && 100 <= detailStation.getEtatCielStation() && detailStation.getEtatCielStation() <= 117) {
                lowImageView.setImageResource(activity.getResources()
                        .getIdentifier("meteo_small_" + detailStation.getEtatCielStation(), "drawable", getActivity().getPackageName()));
            }
            //TEMP STATION
            if (detailStation.getTempStation() != null) {
                lowTempTextView.setText(detailStation.getTempStation() + "\u00B0");
            }
            //bottom view
            if (detailStation.getHauteurNeigeAltitude() != null) {
                String cmString = detailStation.getHauteurNeigeAltitude() + " cm";
                heightSnowHeightTextView.setText(cmString);
            }
            if (detailStation.getHauteurNeigeStation() != null) {
                String cmString = detailStation.getHauteurNeigeStation() + " cm";
                lowSnowHeightTextView.setText(cmString);
            }
            if (detailStation.getHauteurNeigeFraiche() != null) {
                String cmString = detailStation.getHauteurNeigeFraiche() + " cm";
                freshSnowHeightTextView.setText(cmString);
            }
            // Shown as open over total, e.g. 12 open lifts out of 20 gives 12/20.
            if (detailStation.getNbRemonteesTotal() != null) {
                skiLiftTextView.setText(detailStation.getNbRemonteesOuvertes() + "/" + detailStation.getNbRemonteesTotal());
            }
            if (detailStation.getNbPistesTotal() != null) {
                trackTextView.setText(detailStation.getNbPistesOuvertes() + "/" + detailStation.getNbPistesTotal());
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item is replaced on every prepare call; the field keeps the latest one so the click
        // handler updates the icon that is shown.
        menu.removeItem(FAVORITES_ITEM_ID);
        menuItem = menu.add(Menu.NONE, FAVORITES_ITEM_ID, 100, "Favoris").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The icon mirrors the stored favourite flag, so station must be non-null by the time the
        // menu is prepared.
        if (station.isFavorite()) {
            menuItem.setIcon(R.drawable.lp_common_favorite_full);
        } else {
            menuItem.setIcon(R.drawable.lp_common_favorite_empty);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == FAVORITES_ITEM_ID) {
            // Toggles the flag, persists the station, then swaps the icon on the item kept by
            // onPrepareOptionsMenu; returning true consumes the click.
            station.setFavorite(!station.isFavorite());
            TrackingDBHelper.getInstance(getActivity()).updateStation(station);
            if (station.isFavorite()) {
                menuItem.setIcon(R.drawable.lp_common_favorite_full);
            } else {
                menuItem.setIcon(R.drawable.lp_common_favorite_empty);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Modal alert whose single OK button only dismisses it; DetailStationFragment_ makes sure it
     * is shown on the UI thread and not after the view is destroyed.
     */
    protected void displayDialog(int icon, String title, String description) {
        new AlertDialog.Builder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setMessage(description)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .show();
    }

    @Override
    public void onItemClick(int position, Challenge item) {
        // A challenge with exactly one child opens that child directly; one with several opens the
        // challenge list, filtered by the parent id passed under ARG_ID_CHALLENGE; one with none
        // opens itself.
        List<Challenge> children = TrackingDBHelper.getInstance(getContext()).getChildrenChallengeList(item.getId());
        if (children.size() == 1) {
            Challenge childItem = children.get(0);
            startFragment(ChallengeFragment_.builder().challenge(childItem));
        } else if (children.size() > 0) {
            ChallengesFragment_.FragmentBuilder_ challengesFragment = ChallengesFragment_.builder();
            challengesFragment.arg("ARG_ID_CHALLENGE", item.getId());
            startFragment(challengesFragment);
        } else {
            startFragment(ChallengeFragment_.builder().challenge(item));
        }
    }
}
