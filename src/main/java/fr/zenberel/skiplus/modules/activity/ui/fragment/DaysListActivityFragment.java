/*
 * Shows the stored per-day statistics as a list with the newest day first, or an empty-state
 * layout when there are none. Once the views are bound, afterViews wires the adapter, whose item
 * callbacks open a day's detail or ask to delete that day. It then calls loadData, which reads the
 * statistics off the main thread and passes them to refreshDisplay. The statistics field is
 * shared: loadData replaces it, a successful delete removes from it, and refreshDisplay reads it.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.tonicartos.superslim.LayoutManager;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.DaysRecyclerAdapter;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingDBService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment(R.layout.fragment_days)
public class DaysListActivityFragment extends AbstractModuleFragment {

    @ViewById
    RecyclerView mDayRecyclerView;

    @ViewById
    LinearLayout mEmptyLayout;

    private DaysRecyclerAdapter adapter;

    /**
     * Stays null until loadData first assigns it, so refreshDisplay must not run before a load has
     * finished.
     */
    List<Statistic> statistics;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // The title is set after super has prepared topBarConfig, so it replaces any title set
        // there.
        this.topBarConfig.setTitle(getString(R.string.fragment_activity_days));
    }

    @AfterViews
    public void afterViews() {
        // Initialize recyclerview
        adapter = new DaysRecyclerAdapter(getActivity(), new DaysRecyclerAdapter.OnItemListener() {
            @Override
            public void onItemClicked(Statistic statistic) {
                openStatistic(statistic);
            }

            @Override
            public void onDeleteItemClicked(Statistic statistic) {
                deleteStatistic(statistic);
            }
        });
        mDayRecyclerView.setAdapter(adapter);
        mDayRecyclerView.setLayoutManager(new LayoutManager(getActivity()));

        // Loading starts only after the adapter exists, because refreshDisplay hands the loaded
        // list to it.
        loadData();
    }

    @Background
    public void loadData() {
        // When isNotResort is true, every stored statistic is listed; otherwise only those whose
        // station matches skiPlusResortId are listed.
        if (ClientConfig.getInstance().isNotResort()) {
            statistics = TrackingDBHelper.getInstance(getActivity()).getStatisticList();
        } else {
            statistics = TrackingDBHelper.getInstance(getActivity())
                    .getStatisticListForIdStation(ClientConfig.getInstance().skiPlusResortId);
        }

        // Most recent day first
        Collections.sort(statistics, (s1, s2) -> {
            // Each day becomes a midnight DateTime, so only year, month and day count. An
            // ascending sort followed by the reversal below gives newest first: day 3 sorts before
            // day 7 of the same month, then day 7 moves to the front. Joda rejects an impossible
            // month or day with an exception.
            return new DateTime(s1.getYear(), s1.getMonth(), s1.getDay(), 0, 0)
                    .compareTo(new DateTime(s2.getYear(), s2.getMonth(), s2.getDay(), 0, 0));
        });
        // Sorting is stable, so this reversal also flips the order of entries that fall on the
        // same day.
        Collections.reverse(statistics);

        refreshDisplay();
    }

    @UiThread
    public void refreshDisplay() {
        // With an empty list the adapter is not updated; only the visibility of the two views
        // switches.
        if (statistics.size() > 0) {
            adapter.setStatistics(statistics);
            mEmptyLayout.setVisibility(View.GONE);
            mDayRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mDayRecyclerView.setVisibility(View.GONE);
        }
    }

    private void openStatistic(Statistic statistic) {
        // Only year, month and day are passed, so the detail screen identifies the statistic by
        // its day.
        DetailActivityFragment_.FragmentBuilder_ builder = DetailActivityFragment_.builder()
                .arg(DetailActivityFragment.DATE_YEAR_KEY, statistic.getYear())
                .arg(DetailActivityFragment.DATE_MONTH_KEY, statistic.getMonth())
                .arg(DetailActivityFragment.DATE_DAY_KEY, statistic.getDay());
        startFragment(builder);
    }

    private void deleteStatistic(final Statistic statistic) {
        // Deletion happens only after confirmation; the null negative listener just lets the
        // cancel button dismiss the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.sp_delete_day_confirmation_message)
                .setPositiveButton(R.string.sp_delete_day_confirmation_confirm, (dialogInterface, i) -> {
                    // The delete runs on AsyncTask's shared executor, off the main thread.
                    // onFailed posts its toast with runOnUiThread, while onSucceed depends on
                    // refreshDisplay moving itself onto the main thread.
                    AsyncTask.execute(() -> new TrackingDBService(getContext()).deleteStatistic(statistic, new TrackingDBService.Callback() {
                        @Override
                        public void onSucceed() {
                            // List.remove(Object) drops the first element equal to the deleted
                            // statistic.
                            statistics.remove(statistic);
                            refreshDisplay();
                        }

                        @Override
                        public void onFailed() {
                            runOnUiThread(() -> {
                                Toast.makeText(getContext(), R.string.sp_delete_day_failed, Toast.LENGTH_SHORT).show();
                            });
                        }
                    }));
                })
                .setNegativeButton(R.string.sp_delete_day_confirmation_cancel, null)
                .create();

        dialog.show();
    }

}
