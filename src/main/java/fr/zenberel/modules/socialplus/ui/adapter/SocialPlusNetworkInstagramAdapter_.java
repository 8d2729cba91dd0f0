/*
 * Sets up the Instagram network adapter from a Context: it fills the fields the parent reads, the
 * item name color and the context, and makes sure logo loading runs on the main thread. Instances
 * come only from getInstance_; each constructor stores the context and then calls init_. rebind
 * swaps the context and runs init_ again, so the color is resolved against the new context.
 * rootFragment_ is stored but never read here.
 */
package fr.zenberel.modules.socialplus.ui.adapter;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import fr.zenberel.modules.socialplus.R;

import org.androidannotations.api.UiThreadExecutor;

public final class SocialPlusNetworkInstagramAdapter_ extends SocialPlusNetworkInstagramAdapter {

    private Context context_;
    private Object rootFragment_;

    private SocialPlusNetworkInstagramAdapter_(Context context) {
        super();
        context_ = context;
        init_();
    }

    private SocialPlusNetworkInstagramAdapter_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SocialPlusNetworkInstagramAdapter_ getInstance_(Context context) {
        return new SocialPlusNetworkInstagramAdapter_(context);
    }

    public static SocialPlusNetworkInstagramAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SocialPlusNetworkInstagramAdapter_(context, rootFragment);
    }

    private void init_() {
        // The color is resolved against the current context_, so init_ must run after context_ is
        // assigned, both at construction and on rebind.
        socialplusNetworkItemNameColor = ContextCompat.getColor(context_, R.color.socialplus_network_item_name_color);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void loadLogo(final ImageView logo, final String url) {
        // A call that is already on the main looper thread goes straight to the parent. Any other
        // thread posts the parent call through UiThreadExecutor with an empty id and zero delay,
        // which is why logo and url are final captures.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadLogo(logo, url);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SocialPlusNetworkInstagramAdapter_.super.loadLogo(logo, url);
                }
            }, 0L);
        }
    }

}
