/*
 * Lists the surveys of one source and opens the tapped one. afterViews points the manager at the
 * inherited sourceId, wires the adapter, then loads. The manager answers through this fragment's
 * ApiCache.Callback methods, which fill the adapter and switch the UI state between EMPTY, DATA
 * and error. A tap starts SurveyActivity_ with the entry's id and type.
 */
package fr.zenberel.modules.survey.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.survey.R;
import fr.zenberel.modules.survey.core.SurveyManager;
import fr.zenberel.modules.survey.core.model.SurveyList;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;

/**
 * The surveys of a survey source, by name. A tap opens the survey, which the user may then leave
 * at any time.
 */
public class SurveyListFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<SurveyList>,
        ArrayListRecyclerAdapter.OnClickListener<SurveyList.Entry> {

    /**
     * Not assigned here; it must be set before afterViews, which calls it first.
     */
    protected SurveyManager manager;

    private final SurveyAdapter adapter = new SurveyAdapter();

    @Override
    protected void afterViews() {
        // Set before the first load so the requested list belongs to this fragment's source.
        manager.setSourceId(sourceId);
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        manager.retrieveSurveyList(this, cacheStrategy);
    }

    @Override
    public void onDataRetrieved(SurveyList data, DateTime expirationDate, boolean wasInCache, Exception e) {
        // Replaces the whole list, so rows from an earlier answer do not stay; the exception
        // argument is not looked at.
        adapter.replaceAll(data.getSurveys());
        // Zero entries show the EMPTY state rather than an empty list.
        stateDelegate.setState(adapter.getItemCount() == 0 ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        stateDelegate.error(e);
    }

    @Override
    public void onItemClick(int position, SurveyList.Entry entry) {
        // The id and the type go as parallel one-element ArrayLists, index 0 in each; the entry's
        // name is passed as overidedTitle.
        SurveyActivity_.intent(this)
                .ids(new ArrayList<>(Collections.singletonList(entry.getId())))
                .types(new ArrayList<>(Collections.singletonList(entry.getType())))
                .noIgnore(true)
                .sourceId(sourceId)
                .overidedTitle(entry.getName())
                .start();
    }

    /**
     * A row for each survey, with its name.
     */
    static class SurveyAdapter extends ArrayListRecyclerAdapter<SurveyList.Entry, SurveyAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.name.setText(getItem(position).getName());
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            final TextView name;

            ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than at bind time, so a recycled
                        // row reports the entry it currently shows.
                        fireOnClick(getAdapterPosition());
                    }
                });
            }
        }
    }
}
