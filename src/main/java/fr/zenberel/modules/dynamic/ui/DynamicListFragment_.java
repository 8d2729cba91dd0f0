/*
 * Wires DynamicListFragment's dependencies and view into the fragment lifecycle. onCreate fetches
 * the manager, onCreateView keeps the inflated root, and onViewCreated looks up the RecyclerView
 * and then calls afterViews. onDestroyView drops the view references, so a re-created view is
 * looked up and set up again.
 */
package fr.zenberel.modules.dynamic.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the manager and the list view of DynamicListFragment, then runs
 * afterViews.
 */
public final class DynamicListFragment_ extends DynamicListFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only around init_ and super.onCreate, so the
        // listener registered in init_ goes to it; the previous notifier is then put back.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dynamicManager = DynamicManager_.getInstance_(getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView, every lookup returns null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept so that onViewChanged can find views inside it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are cleared so nothing points at the destroyed view until the next onCreateView.
        contentView_ = null;
        recyclerView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first, so the base fragment finishes its own view setup before the lookup and
        // afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        // afterViews needs recyclerView, so it runs only after the lookup.
        afterViews();
    }

    /**
     * Builds the fragment; the listing screen hands it what it shows.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DynamicListFragment> {
        @Override
        public DynamicListFragment build() {
            DynamicListFragment_ fragment_ = new DynamicListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
