/*
 * Makes the listing screen ready before DynamicFragment's own onCreate runs. It copies the Bundle
 * arguments into the fragment's fields and fetches its managers. The builder writes arguments
 * under the same keys that injectFragmentArguments_ reads, so a key must be changed on both sides
 * together. Only sourceId, overrideTitle and analytics can be set through the builder; the other
 * keys are read only when they are present in the Bundle.
 */
package fr.zenberel.modules.dynamic.ui;

import android.os.Bundle;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.modules.dynamic.core.DynamicManager_;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclass that injects the fragment arguments and the managers of DynamicFragment, which binds
 * its views itself.
 */
public final class DynamicFragment_ extends DynamicFragment {

    /**
     * These key strings tie the builder to the reader. Arguments that Android restores after
     * re-creation are read back under the same keys.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so the arguments and managers are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        // The managers are got in onCreate, before onViewCreated uses them.
        dynamicManager = DynamicManager_.getInstance_(getActivity());
        locationManager = LocationManager_.getInstance_(getActivity());
        // Without this, Android does not call the fragment's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A fragment built without arguments keeps every field at its default.
        if (args_ != null) {
            // Each key is read only when present, so a missing key leaves the field's default
            // instead of writing getLong's 0 over it.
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
                // The cast needs a LocalizedString stored under this key; a parcelable of another
                // type throws ClassCastException.
                moduleMessage = (LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG);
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
        }
    }

    /**
     * Builds the fragment from a Bundle of arguments; each setter stores one key read back by
     * injectFragmentArguments_.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DynamicFragment> {
        @Override
        public DynamicFragment build() {
            DynamicFragment_ fragment_ = new DynamicFragment_();
            // The builder's Bundle becomes the fragment's arguments, which Android keeps with the
            // fragment, so the values survive re-creation.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters chain on the same builder; calling one twice with different values keeps the
         * last, since the Bundle replaces the key.
         */
        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }
    }
}
