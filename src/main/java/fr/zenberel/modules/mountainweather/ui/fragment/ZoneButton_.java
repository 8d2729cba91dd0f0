/*
 * Subclass of ZoneButton that gives it a one-shot view-change notification. Constructors call
 * init_, and onFinishInflate notifies listeners the first time it runs. The static build factories
 * call onFinishInflate straight after construction, so a button created in code is notified just
 * as an inflated one is.
 */
package fr.zenberel.modules.mountainweather.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ZoneButton_
        extends ZoneButton
        implements HasViews {

    /**
     * Marks that the one-time notification has already been sent.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ZoneButton_(Context context) {
        super(context);
        init_();
    }

    public ZoneButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ZoneButton_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Calls onFinishInflate itself, because the framework makes that call only for views inflated
     * from XML.
     */
    public static ZoneButton build(Context context) {
        ZoneButton_ instance = new ZoneButton_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // A repeated onFinishInflate call skips the notification but still reaches super.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Replaces and then immediately restores the global notifier, leaving it as it was before the
     * call.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so a mismatched type only fails when the caller uses the
        // result.
        return ((T)findViewById(id));
    }

    public static ZoneButton build(Context context, AttributeSet attrs) {
        ZoneButton_ instance = new ZoneButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ZoneButton build(Context context, AttributeSet attrs, int defStyleAttr) {
        ZoneButton_ instance = new ZoneButton_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

}
