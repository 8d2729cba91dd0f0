/*
 * Subclass created through getInstance_ that sets context and logoSize from resources and moves
 * work between threads. loadFacebookImage runs the picture lookup on BackgroundExecutor, and
 * loadLogo, which that lookup's callback calls, is moved back to the main thread for Picasso's
 * into(). rebind swaps in a new context and recomputes both values.
 */
package fr.zenberel.modules.socialplus.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ImageView;

import fr.zenberel.modules.socialplus.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SocialPlusNetworkFacebookAdapter_
    extends SocialPlusNetworkFacebookAdapter
{
    private Context context_;
    /**
     * Only stored by the constructor and not read in this class.
     */
    private Object rootFragment_;

    private SocialPlusNetworkFacebookAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private SocialPlusNetworkFacebookAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SocialPlusNetworkFacebookAdapter_ getInstance_(Context context) {
        return new SocialPlusNetworkFacebookAdapter_(context);
    }

    public static SocialPlusNetworkFacebookAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SocialPlusNetworkFacebookAdapter_(context, rootFragment);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        // getDimensionPixelSize converts the dimension to whole pixels. It is the same dimen that
        // loadLogo passes to resizeDimen, so the requested picture size matches the displayed
        // size.
        logoSize = resources_.getDimensionPixelSize(R.dimen.socialplus_network_item_logoSize);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    void loadLogo(final ImageView logo, final String url) {
        // Picasso's into() must be called on the main thread. Calls from any other thread, such as
        // the lookup callback, are therefore posted there with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadLogo(logo, url);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SocialPlusNetworkFacebookAdapter_.super.loadLogo(logo, url);
                }
            }, 0L);
        }
    }

    void loadFacebookImage(final ImageView target, final String objectId, final int width, final int height) {
        // The lookup runs as a background task with empty identifiers and zero delay. Any
        // Throwable is passed to the default uncaught-exception handler instead of being lost
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SocialPlusNetworkFacebookAdapter_.super.loadFacebookImage(target, objectId, width, height);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
