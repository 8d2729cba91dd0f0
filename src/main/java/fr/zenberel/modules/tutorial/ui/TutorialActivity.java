/*
 * Shows a paged tutorial built from the Tutorial configuration, with one fragment for each screen
 * whose language matches the current ISO2 language. A next button moves forward one page and
 * closes the activity on the last page. Every page change goes through refreshPosition, which
 * updates the button label and the indicator. onStop marks the tutorial as seen. If the
 * configuration or the pager is missing, onCreate returns early and the adapter, the button and
 * the indicator stay unset.
 */
package fr.zenberel.modules.tutorial.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.common.config.Tutorial;
import fr.zenberel.modules.common.config.TutorialScreen;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.ui.pageindicator.Indicator;
import fr.zenberel.modules.tutorial.R;
import fr.zenberel.modules.tutorial.core.TutorialManager;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity {
    private Tutorial tutorial;

    private Indicator indicator;
    private TextView next;
    private Adapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content. The action bar is
        // requested here and then hidden straight away.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.lp_tutorial_activity);
        tutorial = TutorialManager.getConfiguration();
        final ViewPager viewPager = findViewById(R.id.pager);
        // An early return leaves the pager without an adapter or a listener, so refreshPosition
        // never runs.
        if (tutorial == null || viewPager == null) {
            return;
        }
        final View container = findViewById(R.id.container);
        if (container != null) {
            container.setBackgroundColor(tutorial.getBackgroundColor());
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(final int state) {}

            @Override
            public void onPageSelected(final int position) {
                refreshPosition(position);
            }
        });
        // The adapter is assigned to the field in the same step, so the click listener and
        // refreshPosition read the same instance.
        viewPager.setAdapter(adapter = new Adapter(getSupportFragmentManager()));

        next = findViewById(R.id.next);
        next.setTextColor(tutorial.getButtonTextColor());
        next.setBackgroundColor(tutorial.getButtonBackgroundColor());
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // With 3 screens, taps on pages 0 and 1 advance and a tap on page 2 finishes. With
                // no screens the count minus one is -1, so the first tap finishes.
                if (viewPager.getCurrentItem() >= adapter.getCount() - 1) {
                    finish();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        indicator = findViewById(R.id.indicator);
        indicator.setNumberOfIndicator(adapter.getCount());
        indicator.setColor(tutorial.getButtonBackgroundColor());

        // Called explicitly because onPageSelected does not fire for the initial page.
        refreshPosition(0);
    }

    private void refreshPosition(final int position) {
        // Only the last page uses the configured button text, and the default string is used when
        // that text is null. With a single screen, page 0 is the last page, so the custom text
        // shows at once.
        if (position >= adapter.getCount() - 1) {
            final String text = tutorial.getButtonText().get();
            if (text != null) {
                next.setText(text);
            } else {
                next.setText(R.string.lp_tutorial_next);
            }
        } else {
            next.setText(R.string.lp_tutorial_next);
        }
        indicator.setPosition(position);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs on every stop, including when the activity only goes to the background without
        // finishing.
        TutorialManager.setTutorialHasSeen();
    }


    /**
     * Filters the screens once, in the constructor, so a language change made later is not
     * reflected. A null screen list, or no screen in the current language, gives a count of 0.
     */
    private class Adapter extends FragmentStatePagerAdapter {
        private final ArrayList<TutorialScreen> screens = new ArrayList<>();

        private Adapter(FragmentManager fm) {
            super(fm);

            final ArrayList<TutorialScreen> originalScreens = tutorial.getScreens();
            final String locale = LanguageHelper.getLanguageISO2Value();
            if (originalScreens != null) {
                for (final TutorialScreen screen : originalScreens) {
                    if (locale.equals(screen.getLanguage())) {
                        this.screens.add(screen);
                    }
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment on every call. setConfiguration also stores the screen in the
            // arguments, so a page the adapter recreates keeps its screen.
            final TutorialScreenFragment fragment = new TutorialScreenFragment();
            fragment.setConfiguration(screens.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return screens.size();
        }
    }
}
