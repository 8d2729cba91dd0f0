/*
 * Subclass of SettingsFragment that fills in its arguments, managers and view references around
 * the fragment lifecycle. onCreate reads the arguments into inherited fields and obtains the
 * settings and push managers before the parent's onCreate runs. onViewCreated triggers
 * onViewChanged, which looks up the RecyclerView and SwipeRefreshLayout and configures the swipe.
 * The viewDestroyed_ flag gates the UI-touching overrides, which run inline on the main thread or
 * post themselves there. FragmentBuilder_ writes the same argument keys that
 * injectFragmentArguments_ reads back.
 */
package fr.zenberel.modules.settings.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.notifications.core.push.PushManager_;
import fr.zenberel.modules.settings.core.model.SettingsConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_ extends SettingsFragment implements BeanHolder, HasViews, OnViewChangedListener {
	public static final String SOURCE_ID_ARG = "sourceIdArg";

	public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";

	public static final String TOP_IMAGE_ARG = "moduleTopImage";

	public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";

	public static final String IS_CUSTOMIZABLE_ARG = "customizable";

	public static final String ANALYTICS_ARG = "analytics";

	public static final String THEME_ID_ARG = "themeId";

	public static final String CONFIGURATION_ARG = "configuration";

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	/**
	 * Starts true so UI calls arriving before onCreateView are skipped, and becomes true again in
	 * onDestroyView.
	 */
	private volatile boolean viewDestroyed_ = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This instance's notifier is current only while init_ runs, so
		// registerOnViewChangedListener inside init_ attaches this fragment to it; restoring the
		// previous notifier afterwards leaves any outer one untouched.
		OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier_);
	}

	/**
	 * Returns null before onCreateView or after onDestroyView, so lookups made then yield null
	 * instead of throwing.
	 */
	public <T extends View> T internalFindViewById(int id) {
		View view = contentView_;
		if (view == null) {
			return null;
		}
		return (T) view.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		viewDestroyed_ = false;
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.contentView_ = null;
		// Clearing the view references lets the destroyed view hierarchy be released while the
		// fragment instance itself lives on.
		this.recyclerView = null;
		this.swipe = null;
		viewDestroyed_ = true;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Arguments are injected before super.onCreate runs, so the parent already sees sourceId,
		// configuration and the other fields set.
		injectFragmentArguments_();
		settingsManager = SettingsManager_.getInstance_(getActivity());
		pushManager = PushManager_.getInstance_(getActivity(), this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Notifying after super.onViewCreated means onViewChanged, and with it
		// configureSwipeRefreshLayout, runs once per created view, after the parent has handled
		// that view.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	public <T> T getBean(Class<T> clazz) {
		return (T) beans_.get(clazz);
	}

	public <T> void putBean(Class<T> clazz, T bean) {
		beans_.put(clazz, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		recyclerView = (RecyclerView) hasViews.internalFindViewById(fr.zenberel.modules.settings.R.id.recyclerView);
		swipe = (SwipeRefreshLayout) hasViews.internalFindViewById(fr.zenberel.modules.settings.R.id.swipe);
		configureSwipeRefreshLayout();
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		// Each key is read only if present, so a missing argument leaves the field at its current
		// value instead of a default such as 0 or false.
		if (args_ != null) {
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
				moduleMessage = args_.getParcelable(MODULE_MESSAGE_ARG);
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
			if (args_.containsKey(CONFIGURATION_ARG)) {
				configuration = (SettingsConfiguration) args_.getSerializable(CONFIGURATION_ARG);
			}
		}
	}

	@Override
	protected void setLoadingState(final boolean loading) {
		// Runs inline on the main thread and otherwise posts there with no delay. On both paths
		// the call is skipped once the view is destroyed, so a late call never touches views that
		// no longer exist.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				super.setLoadingState(loading);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					if (!viewDestroyed_) {
						// SettingsFragment_.super reaches the parent implementation from the
						// anonymous class; a plain call would re-enter this override.
						SettingsFragment_.super.setLoadingState(loading);
					}
				}
			}, 0L);
		}
	}

	@Override
	protected void showToast(final String msg, final int duration) {
		// Same dispatch as setLoadingState; msg and duration are final so the posted runnable can
		// capture them.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				super.showToast(msg, duration);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					if (!viewDestroyed_) {
						SettingsFragment_.super.showToast(msg, duration);
					}
				}
			}, 0L);
		}
	}

	@Override
	public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
		// Same main-thread dispatch and destroyed-view guard; item, removeCount and action are
		// captured as they were at call time.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) {
				super.redirectDataModel(item, removeCount, action);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					if (!viewDestroyed_) {
						SettingsFragment_.super.redirectDataModel(item, removeCount, action);
					}
				}
			}, 0L);
		}
	}

	/**
	 * build creates this subclass rather than SettingsFragment, so the injection and lifecycle
	 * hooks above run. The args bundle filled by the setters becomes the fragment's arguments.
	 */
	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SettingsFragment> {
		@Override
		public SettingsFragment build() {
			SettingsFragment_ fragment_ = new SettingsFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		/**
		 * Each setter writes under the key that injectFragmentArguments_ reads and returns this
		 * for chaining, e.g. builder().sourceId(5).themeId(2).build().
		 */
		public FragmentBuilder_ sourceId(long sourceId) {
			args.putLong(SOURCE_ID_ARG, sourceId);
			return this;
		}

		public FragmentBuilder_ overrideTitle(String overrideTitle) {
			args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
			return this;
		}

		public FragmentBuilder_ topImage(String topImage) {
			args.putString(TOP_IMAGE_ARG, topImage);
			return this;
		}

		public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
			args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
			return this;
		}

		public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
			args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
			return this;
		}

		public FragmentBuilder_ analytics(String analytics) {
			args.putString(ANALYTICS_ARG, analytics);
			return this;
		}

		public FragmentBuilder_ themeId(int themeId) {
			args.putInt(THEME_ID_ARG, themeId);
			return this;
		}

		public FragmentBuilder_ configuration(SettingsConfiguration configuration) {
			args.putSerializable(CONFIGURATION_ARG, configuration);
			return this;
		}

	}

}
