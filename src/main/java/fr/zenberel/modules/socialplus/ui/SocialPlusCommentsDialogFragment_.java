/*
 * Concrete subclass that wires the dialog's lifecycle to AndroidAnnotations helpers. onCreate
 * reads network and item from the arguments and registers this fragment to be told when its views
 * exist. onCreateView inflates the comments layout, and onViewCreated triggers onViewChanged,
 * which looks up the four views and calls afterViews. UI-facing callbacks are moved onto the main
 * thread and dropped once viewDestroyed_ is set, while loadComments runs on a background executor.
 * builder() creates instances with network and item stored as serializable arguments.
 */
package fr.zenberel.modules.socialplus.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.socialplus.R;
import fr.zenberel.modules.socialplus.core.model.Comment;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.model.Network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class SocialPlusCommentsDialogFragment_
    extends SocialPlusCommentsDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them; changing only one side leaves the field null.
     */
    public static final String ITEM_ARG = "item";
    public static final String NETWORK_ARG = "network";
    /**
     * A per-instance notifier; onCreate makes it the current one only while init_ registers this
     * fragment on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean map behind BeanHolder; getBean returns null for any class that was not first stored
     * with putBean.
     */
    private final Map<Class<?> , Object> beans_ = (new HashMap<Class<?> , Object>());
    private View contentView_;
    /**
     * Starts as true and becomes true again after onDestroyView, so UI callbacks that arrive
     * before onCreateView or after the view is gone are ignored.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that the registration in init_ attaches to it, then
        // restores the previous notifier so the global one is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever contentView_ is null, that is before onCreateView and after
        // onDestroyView. The cast is unchecked, so a wrong target type fails only at the caller's
        // assignment.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gives the superclass the first chance to supply a view; the comments layout is inflated
        // only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_socialplus_dialog_comments, container, false);
        }
        // From this point on, posted UI callbacks are allowed to run.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the destroyed hierarchy is not kept alive; the flag set
        // afterwards makes late callbacks skip work that would touch these nulls.
        contentView_ = null;
        emptyView = null;
        nbLikes = null;
        recyclerView = null;
        swipeRefreshLayout = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // This must run while onViewChangedNotifier_ is the current notifier, which onCreate
        // arranges.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once contentView_ has been set by onCreateView, so
        // internalFindViewById can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SocialPlusCommentsDialogFragment_ .FragmentBuilder_ builder() {
        return new SocialPlusCommentsDialogFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T > T getBean(Class<T> beanClass) {
        return ((T)beans_.get(beanClass));
    }

    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is missing from the layout, and afterViews then
        // dereferences nbLikes, recyclerView and swipeRefreshLayout.
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        nbLikes = ((TextView) hasViews.internalFindViewById(R.id.nbLikes));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        // Runs every time a view is created, so each new view gets a new adapter and starts
        // another load.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Runs from onCreate, before the view exists; without an arguments bundle, both fields
        // stay null.
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves the field null.
            if (args_.containsKey(NETWORK_ARG)) {
                // The cast throws ClassCastException if something other than a Network was stored
                // under this key.
                network = ((Network) args_.getSerializable(NETWORK_ARG));
            }
            if (args_.containsKey(ITEM_ARG)) {
                item = ((Item) args_.getSerializable(ITEM_ARG));
            }
        }
    }

    @Override
    public void onDataRetrieved(final List<Comment> collection, final DateTime expirationDate, final boolean fromCache, final Exception exception) {
        // Already on the main thread: the call goes straight through, but is still skipped when
        // the view is gone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(collection, expirationDate, fromCache, exception);
            }
        } else {
            // From a background thread, the call is posted to the main thread with no delay, and
            // viewDestroyed_ is checked when the task runs rather than when it was posted.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusCommentsDialogFragment_ .super.onDataRetrieved(collection, expirationDate, fromCache, exception);
                    }
                }

            }, 0);
        }
    }

    @Override
    public void onDataNotRetrieved(final Exception exception) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataNotRetrieved(exception);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusCommentsDialogFragment_ .super.onDataNotRetrieved(exception);
                    }
                }

            }, 0);
        }
    }

    @Override
    void setLoadingState(final boolean refreshing) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(refreshing);
            }
        } else {
            // The base loadComments runs on the background executor, so its setLoadingState(true)
            // call takes this posting branch.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SocialPlusCommentsDialogFragment_ .super.setLoadingState(refreshing);
                    }
                }

            }, 0);
        }
    }

    @Override
    void loadComments() {
        // Runs the base loadComments off the main thread; the request starts there, and the
        // results return through the callback overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SocialPlusCommentsDialogFragment_ .super.loadComments();
                } catch (Throwable e) {
                    // Any Throwable, errors included, is handed to the default uncaught-exception
                    // handler instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder: network and item write into the inherited args bundle, and build creates the
     * fragment and attaches that bundle.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SocialPlusCommentsDialogFragment_ .FragmentBuilder_, SocialPlusCommentsDialogFragment>
    {


        @Override
        public SocialPlusCommentsDialogFragment build() {
            // Always instantiates the concrete subclass, so view binding and the threading
            // overrides apply even though the declared return type is the base class.
            SocialPlusCommentsDialogFragment_ fragment_ = new SocialPlusCommentsDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SocialPlusCommentsDialogFragment_ .FragmentBuilder_ network(Network network) {
            // putSerializable requires Network to be Serializable, and injectFragmentArguments_
            // reads the value back under the same key.
            args.putSerializable(NETWORK_ARG, network);
            return this;
        }

        public SocialPlusCommentsDialogFragment_ .FragmentBuilder_ item(Item item) {
            args.putSerializable(ITEM_ARG, item);
            return this;
        }
    }

}
