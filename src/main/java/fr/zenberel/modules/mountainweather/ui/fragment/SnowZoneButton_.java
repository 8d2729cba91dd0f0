/*
 * Subclass of SnowZoneButton that hooks the button into the AndroidAnnotations view-change
 * notification, so registered listeners hear about it once its inflation is finished. Each
 * constructor runs init_. Each static build method constructs an instance and calls
 * onFinishInflate at once, so a button made in code gets the same one-time notification as one
 * inflated from XML.
 */
package fr.zenberel.modules.mountainweather.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SnowZoneButton_
        extends SnowZoneButton
        implements HasViews {

    /**
     * Set on the first onFinishInflate call, so later calls skip the notification.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SnowZoneButton_(Context context) {
        super(context);
        init_();
    }

    public SnowZoneButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SnowZoneButton_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static SnowZoneButton build(Context context) {
        SnowZoneButton_ instance = new SnowZoneButton_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards the notification so it fires at most once, for example when build has already
        // called onFinishInflate and the framework calls it again. super.onFinishInflate still
        // runs on every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier and then puts the previous one back. Nothing between the
        // two calls registers a listener, so the global notifier ends up unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return ((T)findViewById(id));
    }

    public static SnowZoneButton build(Context context, AttributeSet attrs) {
        SnowZoneButton_ instance = new SnowZoneButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SnowZoneButton build(Context context, AttributeSet attrs, int defStyleAttr) {
        SnowZoneButton_ instance = new SnowZoneButton_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

}
