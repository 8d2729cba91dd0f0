/*
 * Subclass of RankingFragment that fills inherited fields from the fragment arguments, binds the
 * child views once the view exists, sends UI-facing calls to the main thread and runs station
 * loading on a background executor. onCreate installs this instance's notifier and registers the
 * fragment with it, so the notify call in onViewCreated reaches onViewChanged, which looks views
 * up in the root returned by the parent's onCreateView. viewDestroyed_ links the view lifecycle to
 * the UI wrappers: between onDestroyView and the next onCreateView, their calls are dropped.
 * FragmentBuilder_ writes the argument keys that injectFragmentArguments_ reads back.
 */
package fr.zenberel.skiplus.modules.ranking.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.skiplus.modules.ranking.R;
import fr.zenberel.skiplus.modules.ranking.core.model.Ranking;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class RankingFragment_
  extends RankingFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * The builder writes these keys and injectFragmentArguments_ reads them, so both sides must keep
   * using the same constants.
   */
  public final static String IS_CUSTOMIZABLE_ARG = "customizable";
  public final static String ANALYTICS_ARG = "analytics";
  public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
  public final static String TOP_IMAGE_ARG = "moduleTopImage";
  public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
  public final static String THEME_ID_ARG = "themeId";
  public final static String SOURCE_ID_ARG = "sourceIdArg";
  /**
   * Holds the root view from super.onCreateView. It is null before that call and after
   * onDestroyView, and internalFindViewById then returns null.
   */
  private View contentView_;
  /**
   * This notifier is made current during onCreate, so the registration in init_ lands here and not
   * on any other notifier.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Keyed by class: putBean with the same class replaces the earlier bean, and getBean returns
   * null for a class never put.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();
  /**
   * Starts true, so UI wrapper calls made before the first onCreateView are dropped. It becomes
   * false once a view exists.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current before. It is put back after
    // super.onCreate so later registrations elsewhere are not redirected here. init_ runs before
    // super.onCreate, so the parent already sees the argument fields filled.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  public<T extends View> T internalFindViewById(int id) {
    return ((null == contentView_)?(T) null:(T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Keeps the parent's inflated root so internalFindViewById can search it later.
    contentView_  = super.onCreateView(inflater, container, savedInstanceState);
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared after super.onDestroyView so the parent's teardown can still use the view fields.
    // The fragment then holds no detached views until the next onCreateView.
    contentView_ = null;
    recyclerView = null;
    swipe = null;
    tabLayout = null;
    rankMode = null;
    station = null;
    season = null;
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    // Registers on whichever notifier is current, which is onViewChangedNotifier_ because onCreate
    // swapped it in first.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
  }

  /**
   * The parent's onViewCreated runs before the notify call. On a first creation it therefore sees
   * the view fields still unbound.
   */
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged, which binds every view field.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  public <T> T getBean(Class<T> clazz) {
    return (T) beans_.get(clazz);
  }

  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  /**
   * Each lookup returns null if the id is not in the current layout. configureSwipeRefreshLayout
   * runs only after all six fields are assigned, so it can rely on swipe being set.
   */
  public void onViewChanged(HasViews hasViews) {
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
    swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
    tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tabLayout));
    rankMode = ((Spinner) hasViews.internalFindViewById(R.id.rankMode));
    station = ((Spinner) hasViews.internalFindViewById(R.id.station));
    season = ((Spinner) hasViews.internalFindViewById(R.id.season));
    configureSwipeRefreshLayout();
  }

  /**
   * Only keys present in the bundle overwrite a field. A missing key, or a null bundle, leaves the
   * field's existing value.
   */
  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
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
        // The parcelable is cast to LocalizedString, so the builder's moduleMessage setter is the
        // expected writer of this key.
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
    }
  }

  /**
   * On the main thread the parent runs at once. From any other thread the call is posted to the UI
   * thread with zero delay, and viewDestroyed_ is checked when the task runs, so a view destroyed
   * after posting still drops the call. The wrappers below follow the same pattern.
   */
  protected void setLoadingState(final boolean active) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.setLoadingState(active);
      }
    }  else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            RankingFragment_.super.setLoadingState(active);
          }
        }

      }
      , 0);
    }
  }

  protected void showToast(final String text, final int duration) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.showToast(text, duration);
      }
    }  else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            RankingFragment_.super.showToast(text, duration);
          }
        }

      }
      , 0);
    }
  }

  /**
   * The main-thread check and the drop after view destruction work as in setLoadingState.
   */
  public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.redirectDataModel(item, removeCount, action);
      }
    }  else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            RankingFragment_.super.redirectDataModel(item, removeCount, action);
          }
        }

      }
      , 0);
    }
  }

  /**
   * Station lists from any thread end up on the main thread here; nothing is applied once the view
   * is gone.
   */
  protected void setStations(final List<Station> stations) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.setStations(stations);
      }
    }  else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            RankingFragment_.super.setStations(stations);
          }
        }

      }
      , 0);
    }
  }

  /**
   * Data, expiry, cache flag and optional exception are captured as final values and passed
   * unchanged to the parent on the main thread.
   */
  public void onDataRetrieved(final Ranking data, final DateTime expirationDate, final boolean wasInCache, final Exception exceptionOrNull) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.onDataRetrieved(data, expirationDate, wasInCache, exceptionOrNull);
      }
    }  else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            RankingFragment_.super.onDataRetrieved(data, expirationDate, wasInCache, exceptionOrNull);
          }
        }

      }
      , 0);
    }
  }

  /**
   * The failure is passed to the parent on the main thread, and only while a view exists.
   */
  public void onDataNotRetrieved(final Exception exception) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (!viewDestroyed_) {
        super.onDataNotRetrieved(exception);
      }
    }  else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (!viewDestroyed_) {
            RankingFragment_.super.onDataNotRetrieved(exception);
          }
        }

      }
      , 0);
    }
  }

  /**
   * The parent's loadStations runs on the background executor, so this returns before loading
   * finishes. Any view update from that work must go through the main-thread wrappers above, such
   * as setStations.
   */
  protected void loadStations() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          RankingFragment_.super.loadStations();
        } catch (Throwable e) {
          // Any Throwable from the background work goes to the thread's default uncaught-exception
          // handler and is not rethrown to the caller.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, RankingFragment>
  {


    @Override
    public RankingFragment build() {
      // build creates RankingFragment_, not the base class, so argument injection, view binding
      // and thread routing all apply. The bundle is attached before the fragment is returned.
      RankingFragment_ fragment_ = new RankingFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    /**
     * Each setter writes one key into the shared bundle and returns the builder for chaining.
     * Calling a setter twice keeps the last value.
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

  }

}
