/*
 * Instances come from getInstance_. The constructor keeps the context and the root fragment, then
 * init_ copies the context into the field that the parent reads in onCreateViewHolder.
 */
package fr.zenberel.modules.menu.search.ui.adapter;

import android.content.Context;

/**
 * Subclass that injects the root context of SearchResultAdapter, with which it inflates its rows.
 */
public final class SearchResultAdapter_ extends SearchResultAdapter {

    private Context context_;
    private Object rootFragment_;

    private SearchResultAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SearchResultAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SearchResultAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }
}
