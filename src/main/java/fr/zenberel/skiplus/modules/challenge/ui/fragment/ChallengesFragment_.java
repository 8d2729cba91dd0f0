/*
 * Extends ChallengesFragment with view lookup, argument injection and thread dispatch. onCreate
 * makes this fragment's own notifier current while init_ registers the fragment on it and copies
 * Bundle arguments into the parent's fields. onCreateView keeps the root view, and onViewCreated
 * then fires that notifier so onViewChanged binds gridView and its click handler before afterViews
 * runs. UI methods go to the main thread and are dropped once the view is destroyed, while
 * loadData runs on a background executor. FragmentBuilder_ packs the arguments that
 * injectFragmentArguments_ later reads back.
 */
package fr.zenberel.skiplus.modules.challenge.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChallengesFragment_ extends ChallengesFragment implements BeanHolder, HasViews, OnViewChangedListener
{

	/**
	 * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; a value only
	 * round-trips if both sides use the same string.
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
	private final Map<Class<?> , Object > beans_ = new HashMap<Class<?> , Object >();
	/**
	 * Starts true so guarded UI calls made before onCreateView are skipped; onCreateView clears it
	 * and onDestroyView sets it again.
	 */
	private volatile boolean  viewDestroyed_ = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Making onViewChangedNotifier_ current lets registerOnViewChangedListener in init_ attach
		// this fragment to it; the previous notifier is restored after super.onCreate so later
		// registrations go where they went before.
		OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Arguments are injected before super.onCreate so the parent already sees sourceId,
		// themeId and the other fields there.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier_);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View > T internalFindViewById(int id) 
	{
		// Null before onCreateView and after onDestroyView, so a lookup then leaves gridView null.
		if (contentView_ == null) 
		{
			return null;
		}
		return (T) contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The parent may build its own view; fragment_challenges_layout is inflated only when it
		// returns null. contentView_ must be set before onViewCreated, because the lookups
		// triggered there go through it.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) 
		{
			contentView_ = inflater.inflate(R.layout.fragment_challenges_layout, container, false);
		}
		viewDestroyed_ = false;
		return contentView_;
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		// Dropping the view references makes later lookups return null, and the flag makes the
		// guarded UI methods skip their work.
		contentView_ = null;
		gridView = null;
		viewDestroyed_ = true;
	}

	private void init_(Bundle savedInstanceState) 
	{
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Runs after super.onViewCreated, so onViewChanged binds gridView and then calls
		// afterViews.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() 
	{
		return new FragmentBuilder_();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T > T getBean(Class<T> beanClass) 
	{
		return (T) beans_.get(beanClass);
	}

	@Override
	public <T > void putBean(Class<T> beanClass, T bean) 
	{
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) 
	{
		// If the layout has no R.id.gridView, no click listener is set, but afterViews still runs.
		gridView = (GridView) hasViews.internalFindViewById(R.id.gridView);
		if (gridView != null) 
		{
			gridView.setOnItemClickListener(new GridView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// The adapter must hold Challenge objects; any other item type fails this cast
					// when it is tapped.
					ChallengesFragment_.this.gridViewItemClicked(((Challenge ) parent.getAdapter().getItem(position)));
				}
			});
		}
		afterViews();
	}

	private void injectFragmentArguments_() 
	{
		// Only keys present in the Bundle overwrite fields; missing keys or a null Bundle leave
		// the current field values.
		Bundle args_ = getArguments();
		if (args_!= null) 
		{
			if (args_.containsKey(SOURCE_ID_ARG)) 
			{
				sourceId = args_.getLong(SOURCE_ID_ARG);
			}
			if (args_.containsKey(OVERRIDE_TITLE_ARG)) 
			{
				overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
			}
			if (args_.containsKey(TOP_IMAGE_ARG)) 
			{
				topImage = args_.getString(TOP_IMAGE_ARG);
			}
			if (args_.containsKey(MODULE_MESSAGE_ARG)) 
			{
				moduleMessage = ((LocalizedString ) args_.getParcelable(MODULE_MESSAGE_ARG));
			}
			if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) 
			{
				isCustomizable = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
			}
			if (args_.containsKey(ANALYTICS_ARG)) 
			{
				analytics = args_.getString(ANALYTICS_ARG);
			}
			if (args_.containsKey(THEME_ID_ARG)) 
			{
				themeId = args_.getInt(THEME_ID_ARG);
			}
		}
	}

	@Override
	protected void setLoadingState(final boolean active)
	{
		// On the main thread the parent runs at once; from any other thread it is posted with
		// delay 0, and viewDestroyed_ is checked again when it runs because the view may be
		// destroyed in between.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) 
			{
			if (!viewDestroyed_) 
			{
				super.setLoadingState(active);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() 
			{
				@Override
				public void run() 
				{
					if (!viewDestroyed_) 
					{
						ChallengesFragment_.super.setLoadingState(active);
					}
				}
			}
			,0);
		}
	}

	@Override
	protected void showToast(final String message, final int duration) {
		// Same main-thread dispatch and destroyed-view guard as setLoadingState.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (!viewDestroyed_) 
			{
				super.showToast(message, duration);
			}
		} else {
			UiThreadExecutor.runTask("", new Runnable() 
			{
				@Override
				public void run() 
				{
					if (!viewDestroyed_) 
					{
						ChallengesFragment_.super.showToast(message, duration);
					}
				}
			}
			,0);
		}
	}

	@Override
	public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) 
	{
		// Same dispatch and guard; item, removeCount and action are captured as final for the
		// posted runnable.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) 
			{
			if (!viewDestroyed_) 
			{
				super.redirectDataModel(item, removeCount, action);
			}
		} 
		else 
		{
			UiThreadExecutor.runTask("", new Runnable() 
			{
				@Override
				public void run() 
				{
					if (!viewDestroyed_) 
					{
						ChallengesFragment_.super.redirectDataModel(item, removeCount, action);
					}
				}
			}
			,0);
		}
	}

	@Override
	public void refreshDisplay() 
	{
		// Same dispatch and guard as the other UI methods.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) 
			{
			if (!viewDestroyed_) 
			{
				super.refreshDisplay();
			}
		}
		else 
		{
			UiThreadExecutor.runTask("", new Runnable() 
			
				{
					@Override
					public void run() 
					{
						if (!viewDestroyed_) 
						{
							ChallengesFragment_.super.refreshDisplay();
						}
					}
				}
			  , 0);
		}
	}

	@Override
	public void loadData() 
	{
		// The parent's loadData runs off the main thread, so results that touch views must come
		// back through the dispatched methods above.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") 
		{
			@Override
			public void execute() 
			{
				try 
				{
					ChallengesFragment_.super.loadData();
				} catch (final Throwable e) {
					// Any Throwable is handed to the default uncaught exception handler rather
					// than escaping into the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		}
		);
	}

	/**
	 * Each setter writes one key into the args Bundle and returns this for chaining; build creates
	 * the fragment and attaches the Bundle.
	 */
	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ChallengesFragment> 
	{

		@Override
		public ChallengesFragment build() {
			ChallengesFragment_ fragment_ = new ChallengesFragment_();
			// Arguments are attached here so injectFragmentArguments_ can read them during
			// onCreate.
			fragment_.setArguments(args);
			return fragment_;
		}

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

	}

}
