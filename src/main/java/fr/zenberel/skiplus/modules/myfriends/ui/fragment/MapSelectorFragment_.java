/*
 * Wraps MapSelectorFragment so its arguments, view lifecycle and UI calls are handled around the
 * base class. FragmentBuilder_ gathers values in a Bundle that build() sets as the new instance's
 * arguments; onCreate copies each present key into inherited fields ahead of the base onCreate.
 * contentView_ and viewDestroyed_ track the view from onCreateView to onDestroyView and gate view
 * lookups and the three UI methods. setLoadingState, showToast and redirectDataModel always reach
 * the base class on the main thread, immediately or by a posted task, and are skipped when no view
 * exists.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapSelectorFragment_
    extends MapSelectorFragment
    implements HasViews, BeanHolder
{


	/**
	 * Keys read by injectFragmentArguments_ and written by the builder setters; keeping them in
	 * one place keeps both sides matched.
	 */
	public final static String THEME_ID_ARG = "themeId";
	public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
	public final static String IS_CUSTOMIZABLE_ARG = "customizable";
	public final static String TOP_IMAGE_ARG = "moduleTopImage";
	public final static String SOURCE_ID_ARG = "sourceIdArg";
	public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
	public final static String ANALYTICS_ARG = "analytics";
	/**
	 * Holds the base view between onCreateView and onDestroyView, and is null outside that span.
	 */
	private View contentView_;
	    /**
	     * Installed as the current notifier only for the duration of onCreate, then fired from
	     * onViewCreated.
	     */
	    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	    /**
	     * Maps a class to a single bean; storing again under the same class replaces it.
	     */
	    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
	    /**
	     * Initially true so calls before the view exists are dropped; volatile for reads made
	     * inside posted tasks.
	     */
	    private volatile boolean viewDestroyed_ = true;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        // The notifier returned here is the one current before the swap, kept for restoring;
	        // anything registering during init_ and the base onCreate attaches to this instance's
	        // notifier.
	        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
	        // Fields from arguments must be set before the base onCreate runs, which this order
	        // ensures.
	        init_(savedInstanceState);
	        super.onCreate(savedInstanceState);
	        // Reinstates the earlier notifier after creation.
	        OnViewChangedNotifier.replaceNotifier(previousNotifier);
	    }

	    /**
	     * Null when there is no view; since the cast is unchecked, a wrong requested type surfaces
	     * as a ClassCastException at the caller.
	     */
	    public<T extends View> T internalFindViewById(int id) {
	        View view = contentView_;
	        if (view == null) {
	            return null;
	        }
	        return ((T) view.findViewById(id));
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
	        // Marks the view as live so later UI calls and queued tasks proceed.
	        viewDestroyed_ = false;
	        return contentView_;
	    }

	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        // Follows the base teardown, which may still use the view; the flag stops tasks that
	        // were already posted from running their body.
	        contentView_ = null;
	        viewDestroyed_ = true;
	    }

	    private void init_(Bundle savedInstanceState) {
	        injectFragmentArguments_();
	    }

	    @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        // Fires after the base has built the view, so listeners can reach child views.
	        onViewChangedNotifier_.notifyViewChanged(this);
	    }

	    public static MapSelectorFragment_.FragmentBuilder_ builder() {
	        return new MapSelectorFragment_.FragmentBuilder_();
	    }

	    /**
	     * Exact-class lookup; gives null when no bean has been put for that class.
	     */
	    public<T> T getBean(Class<T> clazz) {
	        return ((T) beans_.get(clazz));
	    }

	    public<T> void putBean(Class<T> clazz, T bean) {
	        beans_.put(clazz, bean);
	    }

	    /**
	     * Each field changes only if its key is present; with null arguments nothing changes.
	     * Example: isCustomizable(true) stores true under "customizable", and here isCustomizable
	     * becomes true while the other fields stay as they were.
	     */
	    private void injectFragmentArguments_() {
	        Bundle args = getArguments();
	        if ((args!= null)&&args.containsKey(SOURCE_ID_ARG)) {
	            sourceId = args.getLong(SOURCE_ID_ARG);
	        }
	        if ((args!= null)&&args.containsKey(OVERRIDE_TITLE_ARG)) {
	            overrideTitle = args.getString(OVERRIDE_TITLE_ARG);
	        }
	        if ((args!= null)&&args.containsKey(TOP_IMAGE_ARG)) {
	            topImage = args.getString(TOP_IMAGE_ARG);
	        }
	        if ((args!= null)&&args.containsKey(MODULE_MESSAGE_ARG)) {
	            moduleMessage = ((LocalizedString) args.getParcelable(MODULE_MESSAGE_ARG));
	        }
	        if ((args!= null)&&args.containsKey(IS_CUSTOMIZABLE_ARG)) {
	            isCustomizable = args.getBoolean(IS_CUSTOMIZABLE_ARG);
	        }
	        if ((args!= null)&&args.containsKey(ANALYTICS_ARG)) {
	            analytics = args.getString(ANALYTICS_ARG);
	        }
	        if ((args!= null)&&args.containsKey(THEME_ID_ARG)) {
	            themeId = args.getInt(THEME_ID_ARG);
	        }
	    }

	    protected void setLoadingState(final boolean active) {
	        // Calls the base method directly on the main looper's thread, else posts the call to
	        // it.
	        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
	            if (viewDestroyed_) {
	                return ;
	            }
	            super.setLoadingState(active);
	        } else {
	            // Posted with an empty id and zero delay; run checks the flag again because the
	            // view may be gone by the time the task executes.
	            UiThreadExecutor.runTask("", new Runnable() {


	                public void run() {
	                    if (viewDestroyed_) {
	                        return ;
	                    }
	                    MapSelectorFragment_.super.setLoadingState(active);
	                }
	            }
	            , 0);
	        }
	    }

	    protected void showToast(final String errorMessage, final int durationLength) {
	        // Mirrors setLoadingState, with the message and duration captured for the posted task.
	        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
	            if (viewDestroyed_) {
	                return ;
	            }
	            super.showToast(errorMessage, durationLength);
	        } else {
	            UiThreadExecutor.runTask("", new Runnable() {


	                public void run() {
	                    if (viewDestroyed_) {
	                        return ;
	                    }
	                    MapSelectorFragment_.super.showToast(errorMessage, durationLength);
	                }
	            }
	            , 0);
	        }
	    }

	    public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
	        // Mirrors the same dispatch, passing item, removeCount and action unchanged.
	        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
	            if (viewDestroyed_) {
	                return ;
	            }
	            super.redirectDataModel(item, removeCount, action);
	        } else {
	            UiThreadExecutor.runTask("", new Runnable() {


	                public void run() {
	                    if (viewDestroyed_) {
	                        return ;
	                    }
	                    MapSelectorFragment_.super.redirectDataModel(item, removeCount, action);
	                }
	            }
	            , 0);
	        }
	    }

	    /**
	     * Builds up the inherited args Bundle; setters return this for chaining, and calling one
	     * twice keeps the later value.
	     */
	    public static class FragmentBuilder_
	        extends FragmentBuilder<MapSelectorFragment_.FragmentBuilder_, MapSelectorFragment>
	    {


	        @Override
	        public MapSelectorFragment build() {
	            // Creates this subclass so the lifecycle handling above is used, returned as the
	            // base type.
	            MapSelectorFragment_ fragment_ = new MapSelectorFragment_();
	            fragment_.setArguments(args);
	            return fragment_;
	        }

	        public MapSelectorFragment_.FragmentBuilder_ sourceId(long sourceId) {
	            args.putLong(SOURCE_ID_ARG, sourceId);
	            return this;
	        }

	        public MapSelectorFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
	            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
	            return this;
	        }

	        public MapSelectorFragment_.FragmentBuilder_ topImage(String topImage) {
	            args.putString(TOP_IMAGE_ARG, topImage);
	            return this;
	        }

	        /**
	         * Stored as a Parcelable and cast back to LocalizedString during onCreate.
	         */
	        public MapSelectorFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
	            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
	            return this;
	        }

	        public MapSelectorFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
	            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
	            return this;
	        }

	        public MapSelectorFragment_.FragmentBuilder_ analytics(String analytics) {
	            args.putString(ANALYTICS_ARG, analytics);
	            return this;
	        }

	        public MapSelectorFragment_.FragmentBuilder_ themeId(int themeId) {
	            args.putInt(THEME_ID_ARG, themeId);
	            return this;
	        }
	    }

}
