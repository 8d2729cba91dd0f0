// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment holding a {@link GoogleMap}. Its view is an empty FrameLayout standing for the map. Callbacks given to
 * {@link #getMapAsync} are called on the main looper once the fragment's view exists.
 */
public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Runnable deliverMap = this::deliverMap;
    private GoogleMap map;

    /**
     * Used by newInstance and by a {@code <fragment>} tag in a layout.
     */
    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.setArguments(options.toBundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMap().setView(view);
        if (!pendingCallbacks.isEmpty()) {
            handler.removeCallbacks(deliverMap);
            handler.post(deliverMap);
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(deliverMap);
        getMap().setView(null);
        super.onDestroyView();
    }

    /**
     * Calls back with the map on the main looper: soon when the view exists, else once it is created.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No thread check is made here; the real getMapAsync must be called on the main thread and
        // throws IllegalStateException otherwise.
        pendingCallbacks.add(callback);
        if (getView() != null) {
            handler.removeCallbacks(deliverMap);
            handler.post(deliverMap);
        }
    }

    private GoogleMap getMap() {
        if (map == null) map = new GoogleMap(GoogleMapOptions.fromBundle(getArguments()));
        return map;
    }

    private void deliverMap() {
        if (getView() == null) return;
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) callback.onMapReady(getMap());
    }
}
