/*
 * Shows the current ski passes as a list grouped by station, where each group starts with a sticky
 * header row holding the station name. initData copies the passes from SkiPassManager and inserts
 * a placeholder pass at each header slot, so header and cell rows share one list and one position
 * space. The bind code reads that list and the header positions, and gives each row its section's
 * first position for the SuperSLiM layout manager. Tapping or long-pressing cells changes a
 * selection shared with the fragment's edit mode. Deleting runs in the background and then
 * rebuilds the list from the manager.
 */
package fr.zenberel.skiplus.modules.activity.ui.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;

import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ForfaitFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ForfaitsFragment;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPass;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassFormat;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.ArrayList;

public class ForfaitsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    // View types
    private static final int STICKY_HEADER = 2;
    /**
     * Values returned by getItemViewType; onCreateViewHolder treats any type other than
     * STICKY_HEADER as a cell.
     */
    private static final int CELL = 1;



    /* **********************************************************************************************
     * Vars
    ********************************************************************************************* */

    private ArrayList<SkiPass> mSkiPasses;

    /**
     * Used for inflating views, reading resources, looking up stations, resolving station names
     * and showing dialogs.
     */
    private Context mContext;

    /**
     * Its editMode flag is read and written by the click handlers, select and deleteSelectedItems.
     */
    private ForfaitsFragment mForfaitsFragment;

    /**
     * Positions in mSkiPasses that hold header placeholders, in ascending order, as built by
     * initData.
     */
    private ArrayList<Integer> mHeaderPosition = new ArrayList<>();
    /**
     * Adapter positions of selected cells, in the order they were picked; only cells get click
     * listeners, so header positions never appear here.
     */
    private ArrayList<Integer> mSelectedPosition = new ArrayList<>();



    /* **********************************************************************************************
     * Constructor
     ********************************************************************************************* */

    public ForfaitsRecyclerAdapter(Context context, ForfaitsFragment forfaitsFragment){
        mContext             = context;
        mForfaitsFragment    = forfaitsFragment;

        // Builds the grouped list at once, so getItemCount is valid before the first layout.
        initData();
    }

    /**
     * Rebuilds all state from the manager, so it also serves as the refresh after a delete; it
     * drops any previous selection.
     */
    private void initData(){
        mSelectedPosition = new ArrayList<>();
        mHeaderPosition   = new ArrayList<>();
        int index         = 0;
        String stationName = null;

        mSkiPasses = new ArrayList<>(SkiPassManager.getInstance(mContext).getCurrentSkiPasses());
        for (SkiPass skiPass : mSkiPasses){
            // Grouping only compares each pass with the one before it, so passes of one station
            // that are not next to each other get separate headers.
            if (stationName == null || ! stationName.equals(skiPass.getStationName(mContext))){
                stationName = skiPass.getStationName(mContext);
                mHeaderPosition.add(index);
                // index counts rows in the final list, so a header takes one slot and its pass the
                // next: passes A1, A2, B1 give headers at 0 and 3.
                index++;
            }
            index++;
        }

        // Insert a placeholder pass at each header position
        for (int i: mHeaderPosition){
            // Inserting in ascending order keeps this correct: with headers [0, 3], inserting at 0
            // shifts B1 from 2 to 3, so get(3) is B1 and the list becomes [hA, A1, A2, hB, B1].
            SkiPass skiLink = mSkiPasses.get(i);
            mSkiPasses.add(
                    i,
                    new SkiPass(skiLink.getStationId(), skiLink.getPassId(), skiLink.getName())
            );
        }

        notifyDataSetChanged();
    }



    /* **********************************************************************************************
     * Implementing UI views(header / content)
     ********************************************************************************************* */

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View for a ski pass
        if (viewType != STICKY_HEADER) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(R.layout.forfait_cell, parent, false);
            return new ForfaitsViewHolder(v);

            // View for header
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.header_media_cell, parent, false);
            return new HeaderViewHolder(view);
        }
    }

    /**
     * The header row's text is the station name of its placeholder pass, which carries the station
     * id of the first pass in its group.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Get the ski pass to display in the view
        SkiPass skiPass = mSkiPasses.get(position);

        int type = getItemViewType(position);

        switch (type) {
            case CELL:
                // Cells are filled only when the station is found, because the station's RFID
                // photo setting chooses the pass number format.
                Station station = TrackingDBHelper.getInstance(mContext).getStationWithId(skiPass.getStationId());
                if (station != null) {
                    SkiPassFormat format = SkiPassFormat.get(station.getPhotoRFID());
                    ForfaitsViewHolder generalViewHolder = (ForfaitsViewHolder) holder;
                    // The pass id is formatted with "-" as the separator, and position is passed
                    // so the holder can place separators and handle clicks.
                    generalViewHolder.bind(format.format(skiPass.getPassId(), "-"), skiPass.getName(), position);
                }
                break;

            case STICKY_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                if (skiPass.getStationName(mContext) != null) {
                    headerViewHolder.titleText.setText(skiPass.getStationName(mContext));
                }
                break;

            default:
                break;
        }

        // Attach the item to its section in the linear section layout
        LayoutManager.LayoutParams layoutParams = LayoutManager.LayoutParams.from(holder.itemView.getLayoutParams());

        layoutParams.setSlm(LinearSLM.ID);
        // SuperSLiM needs each row to name the position of its section's header; for the header
        // itself this is its own position.
        layoutParams.setFirstPosition(sectionFirstPositionForPosition(position));
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemViewType(int position) {
        // A linear search of the header list, run for every bind.
        return mHeaderPosition.contains(position) ? STICKY_HEADER : CELL;
    }

    @Override
    public int getItemCount() {
        return mSkiPasses.size();
    }



    /* **********************************************************************************************
     * Get Header and first header position
     ********************************************************************************************* */


    private int sectionFirstPositionForPosition(int position) {
        // Return the header of the position
        if (position == 0 || mHeaderPosition.contains(position)) {
            return position;
        } else {

            // Not an header > return the first header above it
            int firstHeader = 0;
            // Headers are ascending, so the last header before position starts its section: with
            // headers [0, 3], position 4 gives 3 and position 2 gives 0.
            for (int header : mHeaderPosition) {
                if (header >= position) {
                    break;
                }
                firstHeader = header;
            }
            return firstHeader;
        }
    }

    /* **********************************************************************************************
     * View Holders
     ********************************************************************************************* */

    private class ForfaitsViewHolder extends RecyclerView.ViewHolder {

        private TextView mNumbersTextView;
        private TextView mNameTextView;

        private View mSeparatorView;

        ForfaitsViewHolder(View view) {

            super(view);

            mNumbersTextView    = view.findViewById(R.id.numbers);
            mNameTextView       = view.findViewById(R.id.name);
            mSeparatorView      = view.findViewById(R.id.separator);
        }

        void bind(String numbers, String name, final int position) {

            mNumbersTextView.setText(numbers);

            // Blank or null names hide the name line so it takes up no space.
            if (name != null && ! name.isEmpty()) {
                mNameTextView.setText(name);
                mNameTextView.setVisibility(View.VISIBLE);
            } else {
                mNameTextView.setVisibility(View.GONE);
            }

            // The separator shows only between two cells of the same section; it is hidden on the
            // last row and on a row whose next row is a header.
            if (position != mSkiPasses.size() - 1 && ! mHeaderPosition.contains(position + 1)) {
                mSeparatorView.setVisibility(View.VISIBLE);
            } else {
                mSeparatorView.setVisibility(View.GONE);
            }

            // Rebinding after select or initData refreshes this highlight, since the holder keeps
            // no selection state of its own.
            if (mSelectedPosition.contains(position)) {
                itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_primary_color, null));
            } else {
                itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), android.R.color.white, null));
            }

            // Handle click to detail view
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tap toggles selection; otherwise it opens the detail fragment
                    // with the pass's unique id under the "skiPassUUID" key.
                    if (mForfaitsFragment.editMode) {
                        select(position);
                    } else {
                        Bundle bundle = new Bundle(1);
                        bundle.putString("skiPassUUID", mSkiPasses.get(position).getUniqueId());
                        mForfaitsFragment.startFragment(ForfaitFragment_.builder().arg(bundle));
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press turns on edit mode, rebuilds the options menu and selects the
                    // pressed cell.
                    mForfaitsFragment.editMode = true;
                    mForfaitsFragment.getActivity().invalidateOptionsMenu();
                    select(position);

                    return true;
                }
            });

        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView titleText;


        HeaderViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /* **********************************************************************************************
     * Select
     ********************************************************************************************* */

    private void select(int position) {
        // Toggles a position. The loop finds its index in the list so that remove(int) drops that
        // entry, instead of treating the position value as an index.
        if (mSelectedPosition.contains(position)) {
            int index = 0;

            for (int i: mSelectedPosition) {
                if (i == position) {
                    break;
                }

                index++;
            }

            mSelectedPosition.remove(index);

            // Removing the last selection leaves edit mode and rebuilds the menu.
            if (mSelectedPosition.isEmpty()) {
                mForfaitsFragment.editMode = false;
                mForfaitsFragment.getActivity().invalidateOptionsMenu();
            }

        } else {
            mSelectedPosition.add(position);
        }

        // Rebinds every row so the highlight colours match the new selection.
        notifyDataSetChanged();
    }

    /**
     * The passes are read from mSkiPasses before the task starts, because initData later rebuilds
     * that list.
     */
    public void deleteSelectedItems() {
        ArrayList<SkiPass> skiPasses = new ArrayList<>();

        for (int i : mSelectedPosition) {
            skiPasses.add(mSkiPasses.get(i));
        }

        new DeleteSkiPassTask().execute(skiPasses);

        // Selection and edit mode are cleared right away, while the deletion is still running.
        mSelectedPosition.clear();
        mForfaitsFragment.editMode = false;
        mForfaitsFragment.getActivity().invalidateOptionsMenu();
    }


    /* **********************************************************************************************
     * Delete
     ********************************************************************************************* */

    private class DeleteSkiPassTask extends AsyncTask<ArrayList<SkiPass>, Void, Boolean> {

        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the progress dialog is visible before
            // doInBackground starts.
            mDialog = new ProgressDialog(mContext, 0);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(ArrayList<SkiPass>... arrayLists) {

            SkiPassManager skiPassManager = SkiPassManager.getInstance(mContext);

            if (arrayLists != null && arrayLists.length > 0) {

                for (SkiPass skiPass : arrayLists[0]) {
                    // Stops at the first failed removal and returns false without saving, so
                    // passes removed before it are not persisted by this call.
                    if (! skiPassManager.removeSkiPass(skiPass, false)) {
                        return false;
                    }
                }
            }

            // Removals pass false as the second argument and the list is saved once here, after
            // all of them have succeeded.
            skiPassManager.saveCurrentSkiPasses();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            mDialog.hide();
            // Reloads the passes and header positions from the manager and notifies the
            // RecyclerView, so deleted rows disappear and the grouping is recomputed.
            initData();

            if (! success) {
                DialogUtils.showErrorDialog(mContext, mContext.getString(R.string.fragment_detail_station_network_error_title));
            }
        }

        @Override
        protected void onCancelled(Boolean success) {
            super.onCancelled(success);
            // Cancellation runs the same cleanup as completion, hiding the dialog and reloading
            // the list, before showing its own error dialog.
            onPostExecute(success);

            DialogUtils.showErrorDialog(mContext, mContext.getString(R.string.fragment_detail_station_network_error_title));
        }
    }
}
