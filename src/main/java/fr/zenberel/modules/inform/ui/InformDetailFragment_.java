/*
 * Extends InformDetailFragment so that its Bundle arguments are copied into the parent's fields
 * and afterViews runs once the view exists. The nested builder writes each value into the
 * arguments Bundle under the key constants, and build() attaches that Bundle to a new instance.
 * During onCreate the same keys are read back before super.onCreate runs. A notifier is installed
 * only while onCreate runs and records this fragment as its listener; onViewCreated later fires
 * it, and that call runs afterViews. contentView_ tracks the inflated root, so
 * internalFindViewById returns null before onCreateView and after onDestroyView.
 */
package fr.zenberel.modules.inform.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of InformDetailFragment that injects the fragment arguments and calls afterViews once
 * the view exists. Create it through builder() so that the arguments are applied.
 */
public final class InformDetailFragment_
    extends InformDetailFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These Bundle keys are shared by the builder's setters and injectFragmentArguments_. A value
     * written under one constant is only found if it is read under that same constant; otherwise
     * the field keeps its default.
     */
    public final static String ANALYTICS_ARG = "analytics";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String THEME_ID_ARG = "themeId";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String AUTHENTICATED_ARG = "authenticated";
    public final static String CONFIGURATION_ARG = "configuration";
    public final static String SHEET_ARG = "sheet";
    public final static String CATEGORY_ARG = "category";
    /**
     * This notifier belongs to this instance. It only collects listeners while onCreate has
     * installed it as the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Objects stored by class through putBean and returned by getBean; a class that was never put
     * gives null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * The root view returned by the parent's onCreateView. It is null before that call and again
     * after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in the instance notifier makes the registration inside init_ land on this
        // fragment's notifier. Restoring the previous notifier afterwards keeps this one from
        // collecting other objects' listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the parent's onCreate already sees its
        // fields filled.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a content view there is nothing to search, so null is returned instead of
        // throwing.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked. The caller's T must match the real view class, or a
        // ClassCastException is raised where the result is used.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed hierarchy is no longer referenced and later lookups return
        // null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the parent's onViewCreated, so afterViews runs with both the view and the
        // injected arguments in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InformDetailFragment_.FragmentBuilder_ builder() {
        return new InformDetailFragment_.FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        // The unchecked cast holds because beans_ is private and only filled by putBean under the
        // same class key.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Runs on every onViewCreated, so afterViews runs again each time the fragment builds a
        // new view.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A fragment created without arguments keeps all of the parent's defaults.
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each key is checked before it is read so that a value never given keeps its default.
            // For example, omitting sourceId leaves the field as it was instead of setting it to 0
            // from getLong.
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
                // Parcelable and Serializable entries are cast to the field's type; a value of
                // another type under the key throws here.
                moduleMessage = ((LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG));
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
            if (args_.containsKey(AUTHENTICATED_ARG)) {
                authenticated = args_.getBoolean(AUTHENTICATED_ARG);
            }
            if (args_.containsKey(CONFIGURATION_ARG)) {
                configuration = ((InformConfiguration) args_.getSerializable(CONFIGURATION_ARG));
            }
            if (args_.containsKey(SHEET_ARG)) {
                sheet = ((InformSheet) args_.getSerializable(SHEET_ARG));
            }
            if (args_.containsKey(CATEGORY_ARG)) {
                category = ((InformCategory) args_.getSerializable(CATEGORY_ARG));
            }
        }
    }

    /**
     * Collects values in the inherited args Bundle, and each setter returns the builder so calls
     * can be chained.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<InformDetailFragment_.FragmentBuilder_, InformDetailFragment>
    {


        @Override
        public InformDetailFragment build() {
            // Builds the subclass rather than the parent, so onCreate injects these arguments.
            InformDetailFragment_ fragment_ = new InformDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public InformDetailFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public InformDetailFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public InformDetailFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public InformDetailFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public InformDetailFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public InformDetailFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public InformDetailFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public InformDetailFragment_.FragmentBuilder_ authenticated(boolean authenticated) {
            args.putBoolean(AUTHENTICATED_ARG, authenticated);
            return this;
        }

        public InformDetailFragment_.FragmentBuilder_ configuration(InformConfiguration configuration) {
            args.putSerializable(CONFIGURATION_ARG, configuration);
            return this;
        }

        public InformDetailFragment_.FragmentBuilder_ sheet(InformSheet sheet) {
            args.putSerializable(SHEET_ARG, sheet);
            return this;
        }

        public InformDetailFragment_.FragmentBuilder_ category(InformCategory category) {
            args.putSerializable(CATEGORY_ARG, category);
            return this;
        }

    }

}
