/*
 * Subclass of LoginFragment that copies fragment arguments into its fields, tracks whether its
 * view exists and routes several UI calls onto the main thread. onCreate registers it with a
 * private OnViewChangedNotifier and injects arguments before the superclass runs. onViewCreated
 * then fires that notifier, which calls afterViews through onViewChanged. viewDestroyed_ is false
 * only between onCreateView and onDestroyView, and setLoadingState, showToast and
 * redirectDataModel drop their work outside that window. FragmentBuilder_ writes the same argument
 * keys that injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.login.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
    extends LoginFragment
    implements BeanHolder, HasViews, OnViewChangedListener {
  
  /**
   * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; both sides must use the
   * same string for a value to arrive.
   */
  public final static String IS_CUSTOMIZABLE_ARG = "customizable";
  public final static String ANALYTICS_ARG = "analytics";
  public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
  public final static String BACKGROUND_COLOR_ARG = "backgroundColor";
  public final static String BACKGROUND_IMAGE_ARG = "backgroundImage";
  public final static String HEADER_IMAGE_ARG = "headerImage";
  public final static String IS_IN_SPLASH_SCREEN_ARG = "isInSplashScreen";
  public final static String DISPLAY_INFORMATION_MESSAGE_ARG = "displayInformationMessage";
  public final static String SOURCE_ID_TO_LAUNCH_ARG = "sourceIdToLaunch";
  public final static String SOURCE_ID_ARG = "sourceIdArg";
  public final static String TOP_IMAGE_ARG = "moduleTopImage";
  public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
  public final static String THEME_ID_ARG = "themeId";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>, Object>();
  /**
   * Starts true so calls made before the first onCreateView are dropped; volatile so posted
   * runnables read the latest value.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only for init_ and super.onCreate, so
    // registerOnViewChangedListener attaches this fragment to its own notifier. The previous
    // notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null whenever no view is held, that is, before onCreateView or after onDestroyView.
    // The cast is unchecked, so a wrong type fails only at the caller.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Set after the superclass has built the view, so the guarded methods start running only once
    // contentView_ exists.
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the reference and flag after the superclass teardown makes later lookups return
    // null and makes posted tasks return early.
    contentView_ = null;
    viewDestroyed_ = true;
  }

  public static LoginFragment_.FragmentBuilder_ builder() {
    return new LoginFragment_.FragmentBuilder_();
  }

  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  public <T extends Object> T getBean(Class<T> beanClass) {
    // Returns null for a class never put; the cast relies on putBean storing each value under its
    // own class.
    return ((T) beans_.get(beanClass));
  }

  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  public <T extends Object> void putBean(Class<T> beanClass, T bean) {
    // A second bean for the same class replaces the first.
    beans_.put(beanClass, bean);
  }

  private void init_(Bundle savedInstanceState) {
    // Arguments are injected before super.onCreate, so LoginFragment's onCreate already sees them.
    injectFragmentArguments_();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires after the superclass has handled the view, which leads to afterViews via
    // onViewChanged.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  private void injectFragmentArguments_() {
    // Only keys that are present overwrite state; an absent key leaves the field at its default.
    // Background colour, the splash-screen flag, the information-message flag and the source id to
    // launch go through setters rather than fields.
    Bundle args_ = getArguments();
    if (args_ != null) {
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
      if (args_.containsKey(BACKGROUND_COLOR_ARG)) {
        setBackgroundColor(args_.getInt(BACKGROUND_COLOR_ARG));
      }
      if (args_.containsKey(BACKGROUND_IMAGE_ARG)) {
        backgroundImage = args_.getString(BACKGROUND_IMAGE_ARG);
      }
      if (args_.containsKey(HEADER_IMAGE_ARG)) {
        headerImage = args_.getString(HEADER_IMAGE_ARG);
      }
      if (args_.containsKey(IS_IN_SPLASH_SCREEN_ARG)) {
        setInSplashScreen(args_.getBoolean(IS_IN_SPLASH_SCREEN_ARG));
      }
      if (args_.containsKey(DISPLAY_INFORMATION_MESSAGE_ARG)) {
        setDisplayInformationMessage(args_.getBoolean(DISPLAY_INFORMATION_MESSAGE_ARG));
      }
      if (args_.containsKey(SOURCE_ID_TO_LAUNCH_ARG)) {
        setSourceIdToLaunch(args_.getLong(SOURCE_ID_TO_LAUNCH_ARG));
      }
    }
  }

  @Override
  protected void setLoadingState(final boolean active) {
    // On the main thread the call runs at once unless the view is gone. From any other thread it
    // is posted with no delay, and the flag is checked again when it runs, since the view may be
    // destroyed in between.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (viewDestroyed_) {
        return ;
      }
      super.setLoadingState(active);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          if (viewDestroyed_) {
            return ;
          }
          LoginFragment_.super.setLoadingState(active);
        }
      }, 0);
    }
  }

  @Override
  protected void showToast(final String message, final int duration) {
    // Same threading and destroyed-view rule as setLoadingState.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (viewDestroyed_) {
        return ;
      }
      super.showToast(message, duration);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          if (viewDestroyed_) {
            return ;
          }
          LoginFragment_.super.showToast(message, duration);
        }
      }, 0);
    }
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Runs afterViews once the view has been created; see onViewCreated.
    afterViews();
  }

  @Override
  public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
    // Same rule as setLoadingState; item, removeCount and action are captured as final for the
    // posted runnable.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (viewDestroyed_) {
        return ;
      }
      super.redirectDataModel(item, removeCount, action);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          if (viewDestroyed_) {
            return ;
          }
          LoginFragment_.super.redirectDataModel(item, removeCount, action);
        }
      }, 0);
    }
  }

  /**
   * Chained setters each store one value under its argument key and return the builder, for
   * example builder().sourceId(5).themeId(2).build().
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<LoginFragment_.FragmentBuilder_, LoginFragment> {


    @Override
    public LoginFragment build() {
      // Always instantiates LoginFragment_, so the argument injection and thread handling above
      // apply to what callers receive as a LoginFragment.
      LoginFragment_ fragment_ = new LoginFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public LoginFragment_.FragmentBuilder_ sourceId(long sourceId) {
      args.putLong(SOURCE_ID_ARG, sourceId);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
      args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ topImage(String topImage) {
      args.putString(TOP_IMAGE_ARG, topImage);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
      args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
      args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ analytics(String analytics) {
      args.putString(ANALYTICS_ARG, analytics);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ themeId(int themeId) {
      args.putInt(THEME_ID_ARG, themeId);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ backgroundColor(int backgroundColor) {
      args.putInt(BACKGROUND_COLOR_ARG, backgroundColor);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ backgroundImage(String backgroundImage) {
      args.putString(BACKGROUND_IMAGE_ARG, backgroundImage);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ headerImage(String headerImage) {
      args.putString(HEADER_IMAGE_ARG, headerImage);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ isInSplashScreen(boolean isInSplashScreen) {
      args.putBoolean(IS_IN_SPLASH_SCREEN_ARG, isInSplashScreen);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ displayInformationMessage(boolean displayInformationMessage) {
      args.putBoolean(DISPLAY_INFORMATION_MESSAGE_ARG, displayInformationMessage);
      return this;
    }

    public LoginFragment_.FragmentBuilder_ sourceIdToLaunch(long sourceIdToLaunch) {
      args.putLong(SOURCE_ID_TO_LAUNCH_ARG, sourceIdToLaunch);
      return this;
    }
  }
}
