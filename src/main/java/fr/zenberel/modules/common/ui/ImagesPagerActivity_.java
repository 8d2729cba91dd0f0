/*
 * Subclass of ImagesPagerActivity that does its wiring. It copies intent extras into the inherited
 * fields and calls afterInject; after setContentView it binds the pager and indicator views and
 * calls afterViews. It forces setLoadingState and startFragmentWithTag onto the main thread, keeps
 * a per-class bean map, and provides IntentBuilder_ to start the activity with matching extras.
 */
package fr.zenberel.modules.common.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.ui.pageindicator.Indicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImagesPagerActivity_
		extends ImagesPagerActivity
		implements BeanHolder, HasViews, OnViewChangedListener
{

	/**
	 * onCreate installs this notifier so the listener registered in init_ is attached here; each
	 * setContentView overload fires it.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Backs getBean and putBean with one bean per class key; a later put for the same class
	 * replaces the earlier bean.
	 */
	private final Map<Class<?> , Object> beans_ = new HashMap<>();
	/**
	 * Keys that IntentBuilder_ writes and injectExtras_ reads; both sides must use the same
	 * strings for values to arrive.
	 */
	public final static String SOURCE_ID_EXTRA = "sourceIdArg";
	public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
	public final static String MENU_SHARE_IS_PRESENT_EXTRA = "menuShareIsPresent";
	public final static String URLS_EXTRA = "urls";
	public final static String CLICKED_POSITION_EXTRA = "clickedPosition";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters. Extras and afterInject run before super.onCreate while this notifier is
		// installed, then the previous notifier is restored. Only the setContentView call after
		// that triggers onViewChanged and afterViews.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.lp_common_images_pager_fragment);
	}

	/**
	 * Gives onViewChanged a way to look up views through the HasViews interface.
	 */
	@Override
	public<T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectExtras_();
		afterInject();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static ImagesPagerActivity_.IntentBuilder_ intent(Context context) {
		return new ImagesPagerActivity_.IntentBuilder_(context);
	}

	public static ImagesPagerActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
		return new ImagesPagerActivity_.IntentBuilder_(fragment);
	}

	public static ImagesPagerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
		return new ImagesPagerActivity_.IntentBuilder_(supportFragment);
	}

	@SuppressWarnings({
			"unchecked"
	})
	@Override
	public<T> T getBean(Class<T> clazz) {
		// Returns null for a class that was never put.
		return ((T) beans_ .get(clazz));
	}

	@SuppressWarnings({
			"unchecked"
	})
	@Override
	public<T> void putBean(Class<T> clazz, T bean) {
		beans_ .put(clazz, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Runs after every setContentView, so the pager and indicator are bound again and
		// afterViews runs again for each new content view.
		pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
		indicator = ((Indicator) hasViews.internalFindViewById(R.id.indicator));
		afterViews();
	}

	private void injectExtras_() {
		// Only keys present in the bundle overwrite fields, so missing extras keep their current
		// values; a missing bundle changes nothing.
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null) {
			if (extras_ .containsKey(SOURCE_ID_EXTRA)) {
				sourceId = extras_ .getLong(SOURCE_ID_EXTRA);
			}
			if (extras_ .containsKey(OVERIDED_TITLE_EXTRA)) {
				overidedTitle = extras_ .getString(OVERIDED_TITLE_EXTRA);
			}
			if (extras_ .containsKey(MENU_SHARE_IS_PRESENT_EXTRA)) {
				menuShareIsPresent = extras_ .getBoolean(MENU_SHARE_IS_PRESENT_EXTRA);
			}
			if (extras_ .containsKey(URLS_EXTRA)) {
				urls = extras_ .getStringArrayList(URLS_EXTRA);
			}
			if (extras_ .containsKey(CLICKED_POSITION_EXTRA)) {
				// Read as Serializable and cast, because the builder stores the position as a
				// boxed Integer.
				clickedPosition = ((Integer) extras_ .getSerializable(CLICKED_POSITION_EXTRA));
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// Reads the extras again so the fields follow the replacement intent.
		super.setIntent(newIntent);
		injectExtras_();
	}

	@Override
	public void setLoadingState(final boolean active) {
		// On the main thread it runs at once. From any other thread it is posted with zero delay,
		// and the caller returns before it runs.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.setLoadingState(active);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {


				@Override
				public void run() {
					ImagesPagerActivity_ .super.setLoadingState(active);
				}
			}, 0);
		}
	}

	@Override
	protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean addToBackStack, final boolean animate) {
		// Same main-thread hop as setLoadingState.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {


				@Override
				public void run() {
					ImagesPagerActivity_ .super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
				}
			}, 0);
		}
	}

	public static class IntentBuilder_
			extends ActivityIntentBuilder<ImagesPagerActivity_.IntentBuilder_> {

		private androidx.fragment.app.Fragment fragmentSupport_;
		private android.app.Fragment fragment_;

		public IntentBuilder_(Context context) {
			super(context, ImagesPagerActivity_.class);
		}

		/**
		 * The fragment constructors use the fragment's activity as the context and keep the
		 * fragment, so startForResult can send the result to it.
		 */
		public IntentBuilder_(android.app.Fragment fragment) {
			super(fragment.getActivity(), ImagesPagerActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), ImagesPagerActivity_.class);
			fragmentSupport_ = fragment;
		}

		/**
		 * Chooses the starter in this order: support fragment, framework fragment, then an
		 * Activity context. Any other context starts without a request code, so no result comes
		 * back.
		 */
		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (fragment_ != null) {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
					} else {
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}

		/**
		 * Each setter stores its value under the key that injectExtras_ reads, and returns the
		 * builder for chaining.
		 */
		public ImagesPagerActivity_.IntentBuilder_ sourceId(long sourceId) {
			return super.extra(SOURCE_ID_EXTRA, sourceId);
		}

		public ImagesPagerActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
			return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
		}

		public ImagesPagerActivity_.IntentBuilder_ menuShareIsPresent(boolean menuShareIsPresent) {
			return super.extra(MENU_SHARE_IS_PRESENT_EXTRA, menuShareIsPresent);
		}

		public ImagesPagerActivity_.IntentBuilder_ urls(ArrayList<String> urls) {
			return super.extra(URLS_EXTRA, urls);
		}

		public ImagesPagerActivity_.IntentBuilder_ clickedPosition(Integer clickedPosition) {
			return super.extra(CLICKED_POSITION_EXTRA, clickedPosition);
		}
	}
}
