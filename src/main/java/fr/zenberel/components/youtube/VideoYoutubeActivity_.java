/*
 * Concrete activity that wires up VideoYoutubeActivity. It copies the "videoId" intent extra into
 * the videoId field, inflates the video layout, binds the toolbar and player views, and then calls
 * afterViews. The order matters: during onCreate the extras are read and this activity registers
 * as a view-changed listener before the layout is set. So when setContentView fires the notifier,
 * onViewChanged can find the views and afterViews already sees videoId. The nested IntentBuilder_
 * builds the launching intent from a context or from either kind of fragment, and chooses how to
 * start it.
 */
package fr.zenberel.components.youtube;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.youtube.player.YouTubePlayerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoYoutubeActivity_
    extends VideoYoutubeActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String VIDEO_ID_EXTRA = "videoId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier the current one and returns the previous
        // one. The listener registration inside init_ attaches to whichever notifier is current,
        // so the swap must come first, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate and before the layout is set, so videoId is in
        // place when afterViews runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override notifies onViewChangedNotifier_ once the views exist, which
        // runs onViewChanged and then afterViews.
        setContentView(R.layout.video_video_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup that onViewChanged uses through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the current notifier, which at this point is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the super call ensures the inflated views can be found.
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

    public static VideoYoutubeActivity_ .IntentBuilder_ intent(Context context) {
        return new VideoYoutubeActivity_ .IntentBuilder_(context);
    }

    public static VideoYoutubeActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new VideoYoutubeActivity_ .IntentBuilder_(fragment);
    }

    public static VideoYoutubeActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new VideoYoutubeActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for the class. The cast is unchecked, so the stored
        // object must be of the requested type.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are bound before afterViews, which uses them immediately.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        videoPlayer = hasViews.internalFindViewById(R.id.videoPlayer);
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no "videoId" key, videoId keeps its current value, which is null on
        // first creation.
        if (extras_!= null) {
            if (extras_.containsKey(VIDEO_ID_EXTRA)) {
                videoId = extras_.getString(VIDEO_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent refreshes videoId from the new extras; the views and player are not
        // rebound here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<VideoYoutubeActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VideoYoutubeActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the context for building the intent.
            super(fragment .getActivity(), VideoYoutubeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment .getActivity(), VideoYoutubeActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch order of preference is the support fragment, then the platform fragment, then an
         * Activity context. A context that is not an Activity gets a plain startActivity, so no
         * result comes back and requestCode is not used.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context .startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the value under VIDEO_ID_EXTRA, the same key injectExtras_ reads. It may be a
         * full YouTube URL or a bare id, since afterViews handles both.
         */
        public VideoYoutubeActivity_ .IntentBuilder_ videoId(String videoId) {
            return super.extra(VIDEO_ID_EXTRA, videoId);
        }

    }

}
