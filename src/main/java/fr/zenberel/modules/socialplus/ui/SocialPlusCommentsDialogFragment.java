/*
 * Dialog that shows the comments of one social item, with the item's like count above a
 * pull-to-refresh list. afterViews runs once the views are bound; it sets up the adapter, title
 * and refresh listener, then calls loadComments. loadComments marks the list as refreshing and
 * asks SocialPlusManager for comments with CACHE_THEN_ASYNC, passing this fragment as the ApiCache
 * callback. The callbacks either fill the adapter or show a toast and log, and both end by
 * clearing the refreshing state. network and item must be set before afterViews runs, since both
 * are dereferenced there and in the error path.
 */
package fr.zenberel.modules.socialplus.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.pulltorefresh.PullToRefreshHelper;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.SocialPlusManager;
import fr.zenberel.modules.socialplus.core.model.Comment;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.modules.socialplus.ui.adapter.SocialPlusCommentsAdapter;

import java.util.List;

import org.joda.time.DateTime;

public class SocialPlusCommentsDialogFragment extends DialogFragment implements ApiCache.Callback<List<Comment>>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * These fields are package-private so that SocialPlusCommentsDialogFragment_ can bind views
     * and inject arguments into them. The view fields are null until onViewChanged runs and become
     * null again after onDestroyView.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    View emptyView;
    TextView nbLikes;
    Network network;
    Item item;
    /**
     * Created once per fragment instance; every loadComments call goes through it.
     */
    private SocialPlusManager socialPlusManager = new SocialPlusManager();
    private SocialPlusCommentsAdapter adapter;

    void afterViews() {
        // Builds the adapter first, then sets nbLikes from item.getSocialLike(). That value is
        // cast to int both to choose the plural form and to fill in the shown number.
        adapter = new SocialPlusCommentsAdapter();

        //Adapter
        nbLikes.setText(getResources().getQuantityString(R.plurals.lp_socialplus_comment_like_nb, (int) item.getSocialLike(), (int) item.getSocialLike()));
        recyclerView.setAdapter(adapter);
        // Registers this fragment as the refresh listener, so a pull calls onRefresh and therefore
        // loadComments.
        PullToRefreshHelper.configurePullToRefresh(swipeRefreshLayout, this);

        //Title
        getDialog().setTitle(R.string.lp_socialplus_comments_title);

        //Load data
        loadComments();
    }

    void loadComments() {
        // Shows the spinner first; both callback paths below turn it off again.
        setLoadingState(true);
        // The results come back through onDataRetrieved on success or onDataNotRetrieved on
        // failure.
        socialPlusManager.retrieveComments(network, item, CacheStrategy.CACHE_THEN_ASYNC, this);
    }

    @Override
    public void onDataRetrieved(List<Comment> collection, DateTime expirationDate, boolean fromCache, Exception exception) {
        // A callback can arrive after the fragment has left its activity; returning early avoids
        // using resources or views that no longer have a context.
        if (getActivity() == null) {
            //Activity detached
            return;
        }

        // Replaces the whole list rather than appending, so repeated loads never stack duplicate
        // comments.
        adapter.replaceAll(collection);

        setLoadingState(false);
    }

    @Override
    public void onDataNotRetrieved(Exception exception) {
        if (getActivity() == null) {
            //Activity detached
            return;
        }

        //Display error
        Toast.makeText(getActivity(), R.string.lp_socialplus_comments_error, Toast.LENGTH_SHORT).show();
        // The log line names the network type and the item id, so it needs both network and item
        // to be non-null.
        Logger.warn("Can't retrieve comments for %s post %s", network.getType().name(), item.getId());

        setLoadingState(false);
    }

    void setLoadingState(boolean refreshing) {
        // Same detached check, because swipeRefreshLayout belongs to the view of an attached
        // fragment.
        if (getActivity() == null) {
            //Activity detached
            return;
        }
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onRefresh() {
        // A pull reloads with the same cache strategy as the first load.
        loadComments();
    }
}
