/*
 * Fills SimpleTextFragment's fields from its arguments, binds its text view once the view exists,
 * and builds new instances. Arguments are read in onCreate, before the parent's onCreate.
 * onCreateView keeps the root view, and onViewCreated notifies onViewChanged, which finds the text
 * view through internalFindViewById and calls afterViews. onDestroyView drops both view references
 * so the fragment holds no destroyed view.
 */
package fr.zenberel.modules.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the fragment arguments and the text view, then shows the text.
 */
public final class SimpleTextFragment_ extends SimpleTextFragment implements HasViews, OnViewChangedListener {

    /**
     * The first three keys fill fields declared by the parent fragment classes; the builder here
     * sets only title and content.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TITLE_ARG = "title";
    public static final String CONTENT_ARG = "content";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is the global one while init_ registers it, and the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the span from onCreateView to onDestroyView, for example before the
        // view is inflated.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        text = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view is created, so afterViews runs again whenever the view is recreated,
        // as on return from the back stack.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The text view must be bound before afterViews writes into it.
        text = (TextView) hasViews.internalFindViewById(R.id.text);
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Only keys that are present overwrite fields; with no title, for example, title stays
        // null and the top bar keeps its own title.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(SOURCE_ID_ARG)) {
                sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                themeId = args_.getInt(THEME_ID_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(CONTENT_ARG)) {
                content = args_.getString(CONTENT_ARG);
            }
        }
    }

    /**
     * Builds the fragment from a Bundle of arguments; each setter stores one key read back by
     * injectFragmentArguments_.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SimpleTextFragment> {
        @Override
        public SimpleTextFragment build() {
            SimpleTextFragment_ fragment_ = new SimpleTextFragment_();
            // The builder's bundle becomes the fragment's arguments, which are read again in
            // onCreate whenever the fragment is recreated.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ content(String content) {
            args.putString(CONTENT_ARG, content);
            return this;
        }
    }
}
