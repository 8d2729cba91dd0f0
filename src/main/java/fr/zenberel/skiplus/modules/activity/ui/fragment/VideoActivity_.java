/*
 * Wraps VideoActivity so that its url and title come from intent extras and its videoView is bound
 * before afterViews runs. IntentBuilder_ writes the extras under the same key constants that
 * injectExtras_ reads. In onCreate the extras are injected before the superclass's onCreate runs.
 * setContentView then fires this activity's own notifier, which calls onViewChanged. Beans are
 * kept per instance in a class-keyed map.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import fr.zenberel.skiplus.modules.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects intent extras and views into VideoActivity and provides an intent
 * builder. The extra keys below must match those read in injectExtras_.
 */
public final class VideoActivity_
        extends VideoActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Belongs to this activity: onViewChanged is registered on it during onCreate, and
     * setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public final static String URL_EXTRA = "url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored before setContentView is called. Notification still
        // arrives afterwards, because the listener is already stored on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content view fires onViewChanged, which binds the video view and then runs
        // afterViews.
        setContentView(R.layout.sp_video_activity);
    }

    /**
     * Searches the activity's window, so it only returns views after setContentView.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every call with a layout id rebinds videoView and runs afterViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VideoActivity_.IntentBuilder_ intent(Context context) {
        return new VideoActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        videoView = ((VideoView) hasViews.internalFindViewById(R.id.videoView));
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Only keys present in the extras overwrite fields, so absent extras keep their defaults.
        if (extras_ != null) {
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<VideoActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, VideoActivity_.class);
        }

        /**
         * A non-activity context cannot return a result, so it just starts the activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * A null url is still stored under the key, so injectExtras_ sets the field to null and
         * afterViews then skips playback.
         */
        public VideoActivity_.IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        public VideoActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }
    }
}
