/*
 * Hosts the ski-tracking module screen. Once the view exists, it shows a loading state and asks a
 * SkiPlusManager to synchronise the user's data. The auth listener decides what happens next:
 * success swaps a content child fragment into R.id.container, cancellation removes this screen,
 * and failure shows the error state, whose retry button runs the synchronisation again. The
 * content is a day's activity detail when a tracking deep link is set, and otherwise the page
 * chosen by the configuration mode. Back presses and the top-bar configuration go to the child
 * content first.
 */
package fr.zenberel.modules.skiplus.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.navigation.topbar.TopBarConfig;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.skiplus.R;
import fr.zenberel.modules.skiplus.core.SkiPlusManager;
import fr.zenberel.modules.skiplus.core.model.TrackingDeepLink;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.DetailActivityFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.DetailActivityFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.MoviesFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.PhotosFragment_;
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.MyFriendsFragment_;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;

public class SkiPlusFragment extends AbstractModuleFragment {

    /**
     * Bound by the subclass's view binding just before afterViews runs, and cleared again when the
     * view is destroyed.
     */
    protected View retryButton;

    /**
     * Filled from the fragment arguments. When tracking is null, configuration must be set,
     * because startSkiPlus reads its mode.
     */
    SkiPlusConfiguration configuration;
    TrackingDeepLink tracking;

    UIStateDelegate stateDelegate;
    SkiPlusManager manager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_skiplus_fragment);
    }

    /**
     * Runs each time the view is created, so every re-creation builds a new state delegate and a
     * new manager and starts a fresh synchronisation. If the fragment has no context, it returns
     * without touching the view.
     */
    protected void afterViews() {
        if (getContext() == null) {
            return;
        }

        stateDelegate = new UIStateDelegate(getView(), R.id.container);
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);

        // The lambda reads the manager field at click time, so it uses the instance assigned just
        // below. A retry runs the whole synchronisation again, with the same listener outcomes.
        retryButton.setOnClickListener(view -> manager.synchroniseUserData());
        manager = new SkiPlusManager(getContext(), false, new SkiPlusManager.OnAuthListener() {
            @Override
            public void onSucceed() {
                startSkiPlus();
            }

            @Override
            public void onCanceled() {
                // A cancelled authentication leaves the module through the base class's
                // removeFragment.
                removeFragment(1);
            }

            @Override
            public void onFailed() {
                stateDelegate.error();
            }
        });
        manager.synchroniseUserData();


    }

    protected void startSkiPlus() {
        AbstractModuleFragment contentFragment;

        // A tracking deep link opens the activity detail of that day on the map, the map only
        // the first time (back from it re-creates this view and runs this again)
        if (tracking != null) {
            contentFragment = DetailActivityFragment_.builder()
                    .arg(DetailActivityFragment.DATE_YEAR_KEY, tracking.getYear())
                    .arg(DetailActivityFragment.DATE_MONTH_KEY, tracking.getMonth())
                    .arg(DetailActivityFragment.DATE_DAY_KEY, tracking.getDay())
                    .arg(DetailActivityFragment.OPEN_MAP, getChildFragmentManager().findFragmentById(R.id.container) == null)
                    .build();
        } else {
            // Any mode other than PHOTO, VIDEO and FRIENDS falls through to the activity page,
            // which is the only page that receives the configuration.
            switch (configuration.getMode()) {
                case PHOTO:
                    contentFragment = PhotosFragment_.builder().build();
                    break;
                case VIDEO:
                    contentFragment = MoviesFragment_.builder().build();
                    break;
                case FRIENDS:
                    contentFragment = MyFriendsFragment_.builder().build();
                    break;
                default:
                    contentFragment = ActivityFragment_.builder()
                            .configuration(configuration)
                            .build();
                    break;

            }
        }
        // An exception from the commit shows the error state, with retry, instead of switching to
        // DATA below.
        try {
            FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.container, contentFragment);
            mFragmentTransaction.commit();
        } catch (Exception e) {
            stateDelegate.error();
            return;
        }

        stateDelegate.setState(UIStateDelegate.UIState.DATA);
        requestNavigationBarsUpdate();
    }

    @Override
    public boolean onBackPressed() {
        // The visible child gets the first chance to handle the press. The base class handles it
        // when the container is empty, when it holds a fragment that is not a module fragment, or
        // when the child declines.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AbstractModuleFragment) {
            AbstractModuleFragment baseFragment = (AbstractModuleFragment) fragment;
            if (baseFragment.onBackPressed()) {
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public TopBarConfig getTopBarConfig() {
        FragmentManager manager = getChildFragmentManager();
        // Reads the first fragment in the child manager's list, not specifically the one in
        // R.id.container. While there is no child yet, for example during loading, the base
        // class's top bar is used.
        if (!manager.getFragments().isEmpty() && manager.getFragments().get(0) instanceof AbstractModuleFragment ) {
            return ((AbstractModuleFragment)manager.getFragments().get(0)).getTopBarConfig();
        }
        return super.getTopBarConfig();
    }

}
