/*
 * Builds AppSwitchLoadingFragment instances from a Bundle of arguments and fills their fields from
 * that Bundle when onCreate runs. The builder puts each value under a key constant, build() hands
 * the Bundle to a new AppSwitchLoadingFragment_, and injectFragmentArguments_ reads the same keys
 * back before the superclass's onCreate. Compared with AppSwitchFragment_, it also carries the App
 * to switch to and injects no location bean.
 */
package fr.zenberel.modules.appswitch.ui.fragment;

import android.os.Bundle;

import fr.zenberel.modules.appswitch.core.model.AppSwitchConfiguration;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.App;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclass that injects the fragment arguments of AppSwitchLoadingFragment, which finds its own
 * views.
 */
public final class AppSwitchLoadingFragment_ extends AppSwitchLoadingFragment {
    public static final String SOURCE_ID_ARG = "sourceIdArg";

    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";

    public static final String TOP_IMAGE_ARG = "moduleTopImage";

    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";

    public static final String IS_CUSTOMIZABLE_ARG = "customizable";

    public static final String ANALYTICS_ARG = "analytics";

    public static final String THEME_ID_ARG = "themeId";

    public static final String MODULE_CONFIGURATION_ARG = "moduleConfiguration";

    /**
     * Holds the App that load() switches to; without it load() has no id to read.
     */
    public static final String APP_ARG = "app";

    /**
     * Injection comes first, so app and moduleConfiguration are set before the superclass's
     * onCreate and well before onViewCreated starts the load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_();
        super.onCreate(savedInstanceState);
    }

    private void init_() {
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments at all, app stays null.
        if (args_ != null) {
            // Absent keys are skipped, so their fields keep their initial values rather than the
            // Bundle defaults.
            if (args_.containsKey(SOURCE_ID_ARG)) {
                sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                topImage = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = args_.getParcelable(MODULE_MESSAGE_ARG);
            }
            if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(ANALYTICS_ARG)) {
                analytics = args_.getString(ANALYTICS_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                themeId = args_.getInt(THEME_ID_ARG);
            }
            if (args_.containsKey(MODULE_CONFIGURATION_ARG)) {
                moduleConfiguration = (AppSwitchConfiguration) args_.getSerializable(MODULE_CONFIGURATION_ARG);
            }
            if (args_.containsKey(APP_ARG)) {
                // Cast back from the Serializable written by app(App); a value of another type
                // here throws ClassCastException.
                app = (App) args_.getSerializable(APP_ARG);
            }
        }
    }

    /**
     * Typical use: builder().moduleConfiguration(config).app(app).build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Writes the argument keys that injectFragmentArguments_ reads.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AppSwitchLoadingFragment> {
        @Override
        public AppSwitchLoadingFragment build() {
            // Creates the subclass so that its onCreate performs the injection; a plain
            // AppSwitchLoadingFragment would skip injectFragmentArguments_, which is private to
            // this class.
            AppSwitchLoadingFragment_ fragment_ = new AppSwitchLoadingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * A setter never called adds no key, so its field keeps its initial value.
         */
        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        /**
         * load() later hands this configuration to AppSwitchManager to reorder the favorites.
         */
        public FragmentBuilder_ moduleConfiguration(AppSwitchConfiguration moduleConfiguration) {
            args.putSerializable(MODULE_CONFIGURATION_ARG, moduleConfiguration);
            return this;
        }

        /**
         * App is written as a Serializable and cast back to App on injection.
         */
        public FragmentBuilder_ app(App app) {
            args.putSerializable(APP_ARG, app);
            return this;
        }
    }
}
