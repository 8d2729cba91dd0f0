/*
 * Loads a domain and hosts its child screens in its own child fragment stack. load asks
 * LiftsManager for the domain with a cache strategy; the ApiCache callbacks store the result, push
 * the load state to the topmost ChildLoading child, then either push a first child (a station
 * screen for one station, the domain list otherwise) or refresh the current one, and arm a
 * one-minute Timer that reloads. onResume re-links children and reloads, and onPause cancels the
 * timer. afterViews has to run before load, since it creates the manager and state delegate.
 */
package fr.zenberel.modules.lifts.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.LiftsManager;
import fr.zenberel.modules.lifts.core.model.Domain;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class PRLFragment extends AbstractModuleFragment implements ApiCache.Callback<Domain> {

    /**
     * ERROR until the first load starts.
     */
    private UIStateDelegate.UIState lastUpdateState = UIStateDelegate.UIState.ERROR;
    private Domain domain;
    private LiftsManager liftsManager;
    private SearchWayDelegate searchWay;
    private UIStateDelegate stateDelegate;
    /**
     * A cancelled Timer cannot schedule again, so startTimer replaces it each time.
     */
    private Timer timer = new Timer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps domain, manager and timer across configuration changes.
        setRetainInstance(true);
        return inflater.inflate(R.layout.lp_lifts_prl, container, false);
    }

    void afterViews(){
        stateDelegate = new UIStateDelegate(getView(), R.id.data);
        liftsManager = new LiftsManager();
        liftsManager.setSourceId(sourceId);
        searchWay = new SearchWayDelegate(PRLFragment.this);
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
    }

    public void load(int cacheStrategy) {
        stopTimer();
        // Children show LOADING before the request starts.
        setLastUpdateState(UIStateDelegate.UIState.LOADING);
        liftsManager.retrieveDomain(cacheStrategy, this);
    }

    @Override public void onDataRetrieved(Domain domain, DateTime dateTime, boolean fromCache, Exception e) {
        this.domain = domain;
        setLastUpdateState(e == null? UIStateDelegate.UIState.DATA : UIStateDelegate.UIState.ERROR);
        FragmentManager fm = getChildFragmentManager();
        // No stations: one pop is queued per back stack entry, so every pushed screen is removed
        // before EMPTY is shown.
        if (CollectionUtils.isEmpty(this.domain.getStations())) {
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
            stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
        } else {
            // No ChildLoading child means no screen has been pushed yet, so this is the first
            // response that has stations.
            ChildLoading top = getTopFragment();
            if (top == null) {
                // A single station is shown directly, several go through the domain list
                if (this.domain.getStations().size() == 1) {
                    StationFragment f = StationFragment_.builder().stationName(this.domain.getStations().get(0).getName()).build();
                    f.setParent(this);
                    addFragment(f);
                } else {
                    DomainFragment f = DomainFragment_.builder().build();
                    f.setParent(this);
                    addFragment(f);
                }
            } else {
                top.domainUpdate();
            }
            // The search delegate gets each domain that has stations.
            searchWay.setDomain(this.domain);
            stateDelegate.setState(UIStateDelegate.UIState.DATA);
        }
        // The next reload is scheduled after every response, successful or not, while shown.
        startTimer();
    }

    @Override public void onDataNotRetrieved(Exception e) {
        // The error view is shown only when nothing was loaded before; data already shown stays
        // visible.
        if (domain == null) {
            stateDelegate.error(e);
        }
        setLastUpdateState(UIStateDelegate.UIState.ERROR);
        startTimer();
    }

    void addFragment(AbstractModuleFragment f) {
        try {
            // Each push replaces the container and adds one back stack entry; any failure is
            // swallowed and the stack is left as it was.
            getChildFragmentManager().beginTransaction().replace(R.id.container, f).addToBackStack(null).commit();
        } catch (Throwable t){}
    }

    public Domain getDomain() {
        return domain;
    }

    public void setLastUpdateState(UIStateDelegate.UIState lastUpdateState) {
        this.lastUpdateState = lastUpdateState;
        // The state goes to the topmost ChildLoading child; DomainFragment.setParent already
        // refreshes its icon, so that child refreshes twice.
        ChildLoading top = getTopFragment();
        if (top != null) {
            top.setParent(this);
            top.loadingStateChange();
        }
    }

    private ChildLoading getTopFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Walks the list from its end, skipping fragments that are not ChildLoading; an empty list
        // gives null.
        for (int i = fragments.size(); i > 0; i--) {
            Fragment f = fragments.get(i - 1);
            if (f instanceof ChildLoading) {
                return ((ChildLoading) f);
            }
        }
        return null;
    }

    public UIStateDelegate.UIState getLastUpdateState() {
        return lastUpdateState;
    }

    @Override public boolean onBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        // The first pushed screen is kept: with two entries back pops to one, and with one the
        // press goes to the base class.
        if (fm.getBackStackEntryCount() > 1){
            try {
                fm.popBackStack();
            } catch (Throwable t){}
            return true;
        }
        return super.onBackPressed();
    }

    @Override public void onResume() {
        super.onResume();
        // Every non-null child is cast, so each child fragment here must implement ChildLoading.
        for (Fragment f : getChildFragmentManager().getFragments()){
            if (f != null) {
                ((ChildLoading) f).setParent(this);
            }
        }
        // Every resume reloads, which also re-arms the timer that onPause cancelled.
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override public void onPause() {
        super.onPause();
        stopTimer();
    }

    private void stopTimer(){
        // Cancel stops pending runs and purge drops cancelled tasks from the queue.
        timer.cancel();
        timer.purge();
    }

    private void startTimer() {
        // A load answered after onPause arms nothing: onResume loads again and restarts it.
        if (!isResumed()) {
            return;
        }
        // The old timer is cancelled first so at most one reload is pending; 1000L * 60 is 60000
        // ms, a single run one minute after the response, on the Timer's own thread.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override public void run() {
                load(CacheStrategy.ASYNC_IF_NEEDED);
            }
        }, 1000L * 60);
    }

    /**
     * Contract every child screen implements so the parent can push domain data, load state and
     * itself to it.
     */
    interface ChildLoading {
        void domainUpdate();
        void loadingStateChange();
        void setParent(PRLFragment parent);
    }
}
