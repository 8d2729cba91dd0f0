/*
 * Wraps ArticleFragment with argument injection, view lookup and a bean map, and supplies the
 * builder that creates it. onCreate installs this fragment's notifier, registers the fragment as
 * its listener and injects the arguments before the superclass runs. onCreateView keeps the root
 * so internalFindViewById can search it, and onViewCreated then fires the notifier, whose callback
 * calls afterViews. So afterViews sees both the arguments and the views.
 */
package fr.zenberel.modules.article.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Article;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the fragment arguments, inflates the article layout and runs afterViews
 * once the view exists.
 */
public final class ArticleFragment_ extends ArticleFragment implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    public static final String ARTICLE_ARG = "article";
    public static final String IMPORT_ID_ARG = "importId";
    public static final String PICKER_ARG = "picker";
    /**
     * Holds the listeners registered during onCreate and is fired from every onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view for internalFindViewById; null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    /**
     * Beans keyed by class; getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own, so the registration in
        // init_ lands on it; the previous one is restored afterwards, leaving the static state as
        // it was.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when no view exists.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's view takes precedence; the article layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_article_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the superclass call, so lookups return null once the view is gone.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Without this call the fragment's options menu callbacks are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass's onViewCreated, each time a new view is created, so
        // afterViews can run more than once per fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; it holds because putBean only stores a bean under its own class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Only present keys are read, so a missing key keeps the field's own initial value.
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
            if (args_.containsKey(ARTICLE_ARG)) {
                // The article travels as a Serializable, so the fragment works on a copy.
                article = (Article) args_.getSerializable(ARTICLE_ARG);
            }
            if (args_.containsKey(IMPORT_ID_ARG)) {
                // An import id can arrive without an article, since the builder writes each key on
                // its own.
                importId = args_.getString(IMPORT_ID_ARG);
            }
            if (args_.containsKey(PICKER_ARG)) {
                picker = args_.getBoolean(PICKER_ARG);
            }
        }
    }

    /**
     * Builds the fragment from a Bundle of arguments; each setter stores one key read back by
     * injectFragmentArguments_.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ArticleFragment> {
        @Override
        public ArticleFragment build() {
            // Creates the subclass; ArticleFragment built directly would skip
            // injectFragmentArguments_ and the notifier, which exist only in this class.
            ArticleFragment_ fragment_ = new ArticleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each call writes one key of args and returns the builder; setting a key twice keeps the
         * last value.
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
         * A null article still writes the key, so injection finds it and sets article to null.
         */
        public FragmentBuilder_ article(Article article) {
            args.putSerializable(ARTICLE_ARG, article);
            return this;
        }

        /**
         * Likewise a null import id, as ArticleActivity passes when it has no article, sets
         * importId to null rather than leaving it.
         */
        public FragmentBuilder_ importId(String importId) {
            args.putString(IMPORT_ID_ARG, importId);
            return this;
        }

        public FragmentBuilder_ picker(boolean picker) {
            args.putBoolean(PICKER_ARG, picker);
            return this;
        }
    }
}
