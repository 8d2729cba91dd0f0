/*
 * Concrete FullScreenImageFragment created through builder(). onCreate copies the argument Bundle
 * into fields before the superclass runs, and onCreateView keeps the superclass's view or else
 * inflates the full-screen image layout. Once the view exists, onViewChanged binds titleText and
 * pictureImage and calls afterViews. onDestroyView drops every view reference, so the fragment
 * holds no detached layout.
 */
package fr.zenberel.modules.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the fragment arguments, the views and the share menu item, and shows the
 * image once the views exist.
 */
public final class FullScreenImageFragment_ extends FullScreenImageFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys: a builder setter and injectFragmentArguments_ must use the same constant. The
     * builder sets only three of them; the others are read when a caller puts them in the Bundle
     * itself.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TITLE_ARG = "title";
    public static final String URL_ARG = "url";
    public static final String MENU_SHARE_IS_PRESENT_ARG = "menuShareIsPresent";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment with whichever notifier is current, so this fragment's
        // notifier is swapped in around it and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the argument fields are already set when the superclass's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so a lookup then returns null instead
        // of failing.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_common_full_screen_image_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view; the next onCreateView and onViewChanged bind fresh
        // references.
        super.onDestroyView();
        contentView_ = null;
        titleText = null;
        pictureImage = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Without this, onCreateOptionsMenu is never called and the share item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated before the superclass callback, so the share item is already in menu when the
        // superclass gets it.
        inflater.inflate(R.menu.lp_common_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menuShare = menu.findItem(R.id.menuShare);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuShare) {
            menuShare();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleText = (TextView) hasViews.internalFindViewById(R.id.titleText);
        pictureImage = (TouchImageView) hasViews.internalFindViewById(R.id.pictureImage);
        // afterViews runs only after both views are bound.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves the field's initial value, instead of the zero or null that a
            // getter returns for an absent key.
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
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(MENU_SHARE_IS_PRESENT_ARG)) {
                menuShareIsPresent = args_.getBoolean(MENU_SHARE_IS_PRESENT_ARG);
            }
        }
    }

    /**
     * Builds the fragment from a Bundle of arguments; each setter stores one key read back by
     * injectFragmentArguments_.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FullScreenImageFragment> {
        @Override
        public FullScreenImageFragment build() {
            // Builds this subclass rather than the superclass, so argument injection and view
            // binding take place.
            FullScreenImageFragment_ fragment_ = new FullScreenImageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

        public FragmentBuilder_ menuShareIsPresent(boolean menuShareIsPresent) {
            args.putBoolean(MENU_SHARE_IS_PRESENT_ARG, menuShareIsPresent);
            return this;
        }
    }
}
