/*
 * Adds injection and thread routing around CategoryPickerActivity. Before the parent's onCreate
 * runs, it fills the preference manager and the intent extras, so the parent sees them already
 * set. After each setContentView it tells registered listeners that views now exist. It forces
 * setLoadingState and startFragmentWithTag onto the main thread. IntentBuilder_ writes the three
 * extras under the same keys that injectExtras_ reads back. Beans are cached per class in a map
 * owned by each activity instance.
 */
package fr.zenberel.modules.common.category.picker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.common.category.CategoryUserPreferenceManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryPickerActivity_
        extends CategoryPickerActivity
        implements BeanHolder, HasViews {

    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public final static String WIDGET_ID_EXTRA = "widgetIdArg";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this instance's notifier is installed as the current one, so listeners
        // registered during injection attach to it. The previous notifier is restored afterwards
        // so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // This must come before super.onCreate, because the parent may read the injected fields
        // during its own onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        return ((T) findViewById(viewId));
    }

    /**
     * Preferences are fetched first and extras second. Neither step depends on views, so both are
     * safe before any content view exists.
     */
    private void init_(Bundle savedInstanceState) {
        categoryUserPreferenceManager = CategoryUserPreferenceManager_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the parent has inflated the layout, so listeners can look
        // up views by id. Each of the three setContentView variants does the same.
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

    public static CategoryPickerActivity_.IntentBuilder_ intent(Context context) {
        return new CategoryPickerActivity_.IntentBuilder_(context);
    }

    public static CategoryPickerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CategoryPickerActivity_.IntentBuilder_(fragment);
    }

    public static CategoryPickerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CategoryPickerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClazz) {
        // This returns null for a class that was never registered.
        return ((T) beans_.get(beanClazz));
    }

    @Override
    public <T>void putBean(Class<T> beanClazz, T bean) {
        // A second bean for the same class replaces the first.
        beans_.put(beanClazz, bean);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each extra is copied only when its key is present. A missing key leaves the field at
            // the parent's current value rather than resetting it.
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                sourceId = extras_.getLong(SOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(WIDGET_ID_EXTRA)) {
                widgetId = extras_.getInt(WIDGET_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are read again from the new intent. Keys it lacks keep the values from the
        // earlier intent.
        injectExtras_();
    }

    @Override
    public void setLoadingState(final boolean active) {
        // On the main thread the call runs at once. Otherwise it is posted with zero delay, so the
        // caller returns before the state change takes effect.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(active);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    CategoryPickerActivity_.super.setLoadingState(active);
                }
            }, 0L);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean addToBackStack,
                                        final boolean animate) {
        // This uses the same main-thread routing as setLoadingState. The fragment transaction is
        // never run from a background thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    CategoryPickerActivity_.super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
                }
            }, 0L);
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CategoryPickerActivity_.IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, CategoryPickerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CategoryPickerActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CategoryPickerActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * The launcher is chosen in this order: support fragment, then platform fragment, then an
         * Activity context. Any other context falls back to plain startActivity, where requestCode
         * is ignored and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                // The support fragment path does not pass lastOptions.
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Values are written under SOURCE_ID_EXTRA, which injectExtras_ reads with getLong. The
         * keys and types must stay in step on both sides.
         */
        public CategoryPickerActivity_.IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public CategoryPickerActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

        public CategoryPickerActivity_.IntentBuilder_ widgetId(int widgetId) {
            return super.extra(WIDGET_ID_EXTRA, widgetId);
        }

    }

}
