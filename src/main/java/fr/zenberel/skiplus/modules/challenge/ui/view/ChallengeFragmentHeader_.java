/*
 * Subclass of ChallengeFragmentHeader that inflates fragment_challenge_header into itself and
 * binds the annotated child views. Each constructor registers the view on its own notifier.
 * onFinishInflate inflates the layout once and fires that notifier, so onViewChanged looks up each
 * child by id and then calls afterViews. The static build methods create an instance and call
 * onFinishInflate directly, since no XML inflater will do it.
 */
package fr.zenberel.skiplus.modules.challenge.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zenberel.skiplus.modules.challenge.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChallengeFragmentHeader_ extends ChallengeFragmentHeader implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChallengeFragmentHeader_(Context context) {
        super(context);
        init_();
    }

    public ChallengeFragmentHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChallengeFragmentHeader_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Created in code, so onFinishInflate is called here to inflate the layout and bind the fields
     * before the view is returned.
     */
    public static ChallengeFragmentHeader build(Context context) {
        ChallengeFragmentHeader_ instance = new ChallengeFragmentHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Children are added to this view before the notifier fires, so the lookups in
            // onViewChanged can find them.
            inflate(getContext(), R.layout.fragment_challenge_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super.onFinishInflate runs after binding, whether or not this call inflated the layout.
        super.onFinishInflate();
    }

    private void init_() {
        // The own notifier is made current only long enough to register this view, then the
        // previous one is restored.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static ChallengeFragmentHeader build(Context context, AttributeSet attrs) {
        ChallengeFragmentHeader_ instance = new ChallengeFragmentHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ChallengeFragmentHeader build(Context context, AttributeSet attrs, int defStyle) {
        ChallengeFragmentHeader_ instance = new ChallengeFragmentHeader_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Each field is looked up by its id in the inflated layout; an id missing from the layout
     * leaves that field null. afterViews runs last, so baseUrlImage is set only after all fields
     * are bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        challengeImage = (ImageView) hasViews.internalFindViewById(R.id.challengeImage);
        badges = (TextView) hasViews.internalFindViewById(R.id.badges);
        backgroundImage = (ImageView) hasViews.internalFindViewById(R.id.backgroundImage);
        titleTextView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
        descriptionTextView = (TextView) hasViews.internalFindViewById(R.id.descriptionTextView);
        seeGiftTextView = (TextView) hasViews.internalFindViewById(R.id.seeGiftTextView);
        seeGiftSeparatorView = hasViews.internalFindViewById(R.id.seeGiftSeparatorView);
        seeOnMap = hasViews.internalFindViewById(R.id.seeOnMap);
        afterViews();
    }

}
