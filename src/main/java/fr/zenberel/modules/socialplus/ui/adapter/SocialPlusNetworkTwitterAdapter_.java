/*
 * Sets up the Twitter network adapter from a Context and forces logo loading onto the main thread.
 * Instances come only from getInstance_, and each constructor stores the context before init_
 * copies it into the parent's context field, which onBindViewHolder reads for resources and date
 * formatting. rebind swaps in a new context the same way. rootFragment_ is kept but not read here.
 */
package fr.zenberel.modules.socialplus.ui.adapter;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import org.androidannotations.api.UiThreadExecutor;

public final class SocialPlusNetworkTwitterAdapter_ extends SocialPlusNetworkTwitterAdapter {

    private Context context_;
    private Object rootFragment_;

    private SocialPlusNetworkTwitterAdapter_(Context context) {
        super();
        context_ = context;
        init_();
    }

    private SocialPlusNetworkTwitterAdapter_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SocialPlusNetworkTwitterAdapter_ getInstance_(Context context) {
        return new SocialPlusNetworkTwitterAdapter_(context);
    }

    public static SocialPlusNetworkTwitterAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SocialPlusNetworkTwitterAdapter_(context, rootFragment);
    }

    private void init_() {
        // Only the context is copied here. Without this step the parent's onBindViewHolder would
        // read an unset context.
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void loadLogo(final ImageView logo, final String url) {
        // On the main looper thread the parent's loadLogo runs directly. From any other thread it
        // is posted to the UI thread with an empty id and no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadLogo(logo, url);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SocialPlusNetworkTwitterAdapter_.super.loadLogo(logo, url);
                }
            }, 0L);
        }
    }

}
