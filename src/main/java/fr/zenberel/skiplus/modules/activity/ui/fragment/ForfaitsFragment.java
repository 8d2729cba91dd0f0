/*
 * Lists the stored ski passes in a RecyclerView and offers one action-bar button. Depending on
 * editMode, that button either opens the single-pass form or deletes the passes selected in the
 * adapter.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tonicartos.superslim.LayoutManager;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.ForfaitsRecyclerAdapter;

public class ForfaitsFragment extends AbstractModuleFragment {

    RecyclerView recyclerView;

    public Boolean editMode = false;
    /**
     * Both ids come from View.generateViewId when the fragment is constructed, so each instance
     * gets its own pair.
     */
    public int addButtonID = View.generateViewId();
    public int deleteButtonId = View.generateViewId();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // editMode is read only when the menu is built, so a change shows the other button only
        // after the menu is rebuilt.
        if (!editMode) {
            menu.add(0, addButtonID, 0, R.string.sp_skipass_add_title)
                    .setIcon(R.drawable.lp_common_add)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(0, deleteButtonId, 0, R.string.sp_skipass_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == addButtonID) {
            // Opens the form with no arguments, so every field of the new fragment keeps its
            // default.
            startFragment(ForfaitFragment_.builder());

        } else if (item.getItemId() == deleteButtonId) {
            ((ForfaitsRecyclerAdapter) recyclerView.getAdapter()).deleteSelectedItems();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void setupTopBarConfig(final Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.sp_photo_my_skipass));
    }

    protected void afterViews() {
        // The SuperSLiM layout manager arranges the list. The delete action casts getAdapter back
        // to ForfaitsRecyclerAdapter, so the adapter set here has to stay that type.
        LayoutManager manager = new LayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        recyclerView.setAdapter(new ForfaitsRecyclerAdapter(getActivity(), this));
    }
}
