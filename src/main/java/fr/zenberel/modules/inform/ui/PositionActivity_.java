/*
 * Adds the wiring that PositionActivity relies on. Intent extras are copied into its fields, the
 * layout is set in onCreate, and the progress bar, address text and result list are looked up
 * before afterViews runs. Methods that touch views are routed to the main thread, either directly
 * or by posting, so the search thread and background work can call them. getAddressFromLocation is
 * moved onto a background executor because it blocks on the Geocoder. IntentBuilder_ writes the
 * same extra keys and starts the activity from a context, a framework fragment or a support
 * fragment.
 */
package fr.zenberel.modules.inform.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.inform.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PositionActivity_
    extends PositionActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys read by injectExtras_ and written by IntentBuilder_. "address" is also the key of
     * the result extra, whereas the location comes back under "latlng" rather than "location".
     */
    public final static String ADDRESS_EXTRA = "address";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public final static String LOCATION_EXTRA = "location";
    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    /**
     * Holds the listeners registered in init_; setContentView notifies them.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that init_ registers on it, injects the extras
        // before the base onCreate, and restores the previous notifier afterwards. setContentView
        // comes last and, through the notifier, binds the views and runs afterViews, so afterViews
        // runs inside onCreate after the base onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.lp_inform_position_activity);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterExplicitlyExtendsObject"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Searches the activity's window, so it returns null until a layout has been set.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState){
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant notifies the listeners, so every call rebinds the views and
        // runs afterViews again, which adds another map fragment; set the layout only once.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for launching; the overloads differ only in where startForResult sends the
     * request.
     */
    public static PositionActivity_.IntentBuilder_ intent(Context context) {
        return new PositionActivity_.IntentBuilder_(context);
    }

    public static PositionActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PositionActivity_.IntentBuilder_(fragment);
    }

    public static PositionActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PositionActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterExplicitlyExtendsObject"
    })
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // All three views are bound before afterViews, which attaches the adapter to rvAddress and
        // writes to tvInfoAddress.
        this.progressBar = hasViews.internalFindViewById(R.id.progressBar);
        this.tvInfoAddress = hasViews.internalFindViewById(R.id.tvInfoAddress);
        this.rvAddress = hasViews.internalFindViewById(R.id.rvAddress);
        afterViews();
    }

    private void injectExtras_() {
        // Only keys present in the extras replace the fields, so a missing location stays null and
        // a search then goes straight to the unbounded lookup.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                sourceId = extras_.getLong(SOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(LOCATION_EXTRA)) {
                // The value must be a LatLng parcelable; any other type stored under this key
                // throws ClassCastException.
                location = ((LatLng) extras_.getParcelable(LOCATION_EXTRA));
            }
            if (extras_.containsKey(ADDRESS_EXTRA)) {
                address = extras_.getString(ADDRESS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the new intent's values replace the fields, but the map and the
        // address line are not refreshed here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public void setLoadingState(final boolean active) {
        // Runs at once on the main thread and is posted with no delay otherwise; unlike the
        // fragment's wrappers, there is no check that the views still exist.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(active);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    PositionActivity_.super.setLoadingState(active);
                }

            }, 0);
        }
    }

    /**
     * Same routing for fragment changes, with all four arguments captured for the posted call.
     */
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean addToBackStack, final boolean animate) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    PositionActivity_.super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
                }

            }, 0);
        }
    }

    /**
     * Moves the map and refreshes the address line on the main thread, whichever thread calls it.
     */
    public void refreshLocation() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshLocation();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    PositionActivity_.super.refreshLocation();
                }

            }, 0);
        }
    }

    /**
     * Reached from the background reverse lookup after it finds an address, so the text update is
     * posted to the main thread.
     */
    public void refreshAddress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshAddress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    PositionActivity_.super.refreshAddress();
                }

            }, 0);
        }
    }

    /**
     * The search worker thread calls this, so the list update is posted to the main thread with
     * the results list captured.
     */
    public void updateAddresses(final List<Address> results) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateAddresses(results);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    PositionActivity_.super.updateAddresses(results);
                }

            }, 0);
        }
    }

    /**
     * Reached from the background reverse lookup after an IOException, so the toast is shown on
     * the main thread.
     */
    public void showErrorMessage() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorMessage();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    PositionActivity_.super.showErrorMessage();
                }

            }, 0);
        }
    }

    /**
     * Both the search thread and the background reverse lookup call this, and their calls are
     * posted to the main thread.
     */
    protected void setProgressBarVisible(final boolean visible) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setProgressBarVisible(visible);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    PositionActivity_.super.setProgressBarVisible(visible);
                }

            }, 0);
        }
    }

    public void getAddressFromLocation(final LatLng latLng) {
        // Returns at once, so onCameraIdle never blocks the main thread; the lookup, including its
        // searching-flag check, runs in a BackgroundExecutor task. Any Throwable is passed to the
        // default uncaught-exception handler rather than staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PositionActivity_.super.getAddressFromLocation(latLng);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PositionActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor; startForResult uses it to
         * deliver the result to that fragment.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, PositionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), PositionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PositionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the framework fragment, then an Activity context;
            // the support-fragment path passes no options bundle. A non-Activity context can only
            // start the activity, so requestCode is dropped and no result comes back.
            if (fragmentSupport_!= null) {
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

        public PositionActivity_.IntentBuilder_ sourceId(long sourceId) {
            // Each setter stores one extra under the key that injectExtras_ reads and returns the
            // builder for chaining.
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public PositionActivity_.IntentBuilder_ overidedTitle(String moduleTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, moduleTitle);
        }

        public PositionActivity_.IntentBuilder_ location(LatLng location) {
            return super.extra(LOCATION_EXTRA, location);
        }

        public PositionActivity_.IntentBuilder_ address(String address) {
            return super.extra(ADDRESS_EXTRA, address);
        }

    }

}
