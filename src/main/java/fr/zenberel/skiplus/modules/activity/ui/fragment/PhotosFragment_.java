/*
 * Extends PhotosFragment with argument injection, view binding and main-thread dispatch. onCreate
 * copies the builder's Bundle values into the inherited fields before the base onCreate runs. It
 * also registers this fragment on its own notifier, so that onViewCreated triggers onViewChanged,
 * which looks up the child views and then calls afterViews. The viewDestroyed_ flag is cleared in
 * onCreateView and set in onDestroyView, and it decides whether setLoadingState, showToast and
 * redirectDataModel reach the base class; calls from other threads are posted to the main thread
 * first.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.skiplus.modules.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotosFragment_
    extends PhotosFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The builder setters and injectFragmentArguments_ both use these constants, so a value is
     * read back only from the key it was stored under.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Starts true, so any dispatched call made before onCreateView has returned is dropped rather
     * than queued.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ registers the listener; the
        // previous notifier is restored afterwards so that later registrations made elsewhere
        // don't land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Arguments are injected before the base onCreate, so that code already sees sourceId,
        // themeId and the other fields set.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Null before onCreateView and after onDestroyView, so lookups in that window yield null
        // instead of searching a stale view.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins; otherwise the media layout is inflated with
        // attachToRoot false, since the fragment manager attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_media_layout, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference after the base teardown, because the fragment can outlive its
        // view; the flag is set last.
        contentView_ = null;
        noSkiPassLayout = null;
        noSkiPassImageView = null;
        noSkiPassTextView = null;
        noSkiPassButton = null;
        recyclerView = null;
        swipeRefreshLayout = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the base onViewCreated; registration happens once in onCreate,
        // so each newly created view is rebound through the same listener.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotosFragment_.FragmentBuilder_ builder() {
        return new PhotosFragment_.FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T> T getBean(Class<T> beanClass) {
        // One bean per class: putBean with a class already present replaces the earlier bean, and
        // getBean returns null for a class never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups go through internalFindViewById, so an id missing from the layout leaves its
        // field null, and a view of another type makes the cast throw.
        noSkiPassLayout = hasViews.internalFindViewById(R.id.noSkiPassLayout);
        noSkiPassImageView = ((ImageView) hasViews.internalFindViewById(R.id.noSkiPassImageView));
        noSkiPassTextView = ((TextView) hasViews.internalFindViewById(R.id.noSkiPassTextView));
        noSkiPassButton = ((Button) hasViews.internalFindViewById(R.id.noSkiPassButton));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each field is overwritten only when its key is present: a builder that set just
            // sourceId leaves overrideTitle, topImage and the rest at their defaults.
            if (args_.containsKey(SOURCE_ID_ARG)) {
                sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                topImage = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                // Unchecked cast of whatever Parcelable sits under the key; anything other than a
                // LocalizedString throws here.
                moduleMessage = ((LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG));
            }
            if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(ANALYTICS_ARG)) {
                analytics = args_.getString(ANALYTICS_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                themeId = args_.getInt(THEME_ID_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once if the view exists and is otherwise dropped,
        // not deferred.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // Posted with no delay; the flag is checked when the Runnable runs, so a view
            // destroyed in between also drops the call.
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PhotosFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PhotosFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PhotosFragment_.super.redirectDataModel(item, removeCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Collects arguments in the inherited args Bundle; build returns a PhotosFragment_, so the
     * injection, binding and dispatch above apply even though the declared type is PhotosFragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PhotosFragment_.FragmentBuilder_, PhotosFragment>
    {


        @Override
        public PhotosFragment build() {
            PhotosFragment_ fragment_ = new PhotosFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PhotosFragment_.FragmentBuilder_ sourceId(long sourceId) {
            // Each setter stores its value under its key and returns this for chaining; calling a
            // setter twice keeps the last value, since a Bundle put replaces the earlier entry.
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public PhotosFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public PhotosFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public PhotosFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public PhotosFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public PhotosFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public PhotosFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
