/*
 * Wraps PlaylistFragment in a fixed order of lifecycle steps. onCreate registers the fragment with
 * its own notifier and copies Bundle arguments into the parent's fields. onCreateView keeps the
 * content view, and onViewCreated fires onViewChanged, which looks up recyclerView and swipe
 * before configuring the swipe layout. The viewDestroyed_ flag is the state shared between the
 * lifecycle and the five callback wrappers: it is set in onCreateView and onDestroyView and read
 * by every wrapper, which runs the parent method on the main thread or posts it there.
 * FragmentBuilder_ writes the same keys that injectFragmentArguments_ reads back.
 */
package fr.zenberel.modules.video.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.video.R;
import fr.zenberel.modules.video.core.model.Video;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

/**
 * Subclass of PlaylistFragment that reads the fragment arguments, binds views and moves callbacks
 * onto the main thread; callers build it through builder().
 */
public final class PlaylistFragment_ extends PlaylistFragment implements BeanHolder, HasViews, OnViewChangedListener  {

  /**
   * Keys shared by FragmentBuilder_ and injectFragmentArguments_; renaming one side alone makes
   * that argument silently keep its default, because injection only checks containsKey.
   * ActivityFragment_ uses the same strings for the keys both fragments have.
   */
  public static final String ANALYTICS_ARG = "analytics";
  public static final String IS_CUSTOMIZABLE_ARG = "customizable";
  public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
  public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
  public static final String PLATFORM_ARG = "platform";
  public static final String PLAYLIST_ID_ARG = "playlistId";
  public static final String SOURCE_ID_ARG = "sourceIdArg";
  public static final String THEME_ID_ARG = "themeId";
  public static final String TOP_IMAGE_ARG = "moduleTopImage";
  /**
   * Holds this fragment's own listeners; only the swap in onCreate makes init_ register into it,
   * and onViewCreated is the only place it is notified.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * One bean per class: putBean with a class already present replaces the earlier bean, and
   * getBean for a class never put returns null.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
  /**
   * Set from super.onCreateView and cleared in onDestroyView; internalFindViewById searches only
   * this view, so lookups made outside that window get null.
   */
  private View contentView_;
  /**
   * Starts true so callbacks that arrive before onCreateView are dropped; it is volatile because
   * background threads read it before posting.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only during init_ so the registration in init_ goes to this
    // fragment's own notifier, then the previous one is restored for nested fragments.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Arguments are injected before super.onCreate so the parent already sees playlistId, platform
    // and the other fields there.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // The previous notifier comes back only after super.onCreate, so any registration made during
    // the parent's onCreate also lands on this fragment's notifier.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  /**
   * The cast is unchecked: asking for the wrong view type fails with ClassCastException where the
   * caller assigns the result, not inside this method.
   */
  @SuppressWarnings({ "unchecked", "hiding" })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null once the view is destroyed instead of searching a view that is gone.
    return contentView_ == null ? null : ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The flag flips only after the parent has produced the view, so a wrapped callback made on
    // the main thread during the parent's onCreateView is still dropped.
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The view references are cleared so the fragment does not hold the old view hierarchy after
    // onDestroyView.
    contentView_ = null;
    recyclerView = null;
    swipe = null;
    // Set last, after recyclerView and swipe are null, so tasks still queued that run after this
    // point return before touching them.
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    // Adding this fragment as a listener is what lets the notify in onViewCreated reach
    // onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The view lookups in onViewChanged run here, after super.onViewCreated, once the content view
    // is attached.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * build() always creates PlaylistFragment_, so the argument injection and thread wrappers apply
   * to the result even though it is typed as PlaylistFragment.
   */
  public static PlaylistFragment_.FragmentBuilder_ builder() {
    return new PlaylistFragment_.FragmentBuilder_();
  }

  @Override
  @SuppressWarnings({ "unchecked", "hiding" })
  public <T> T getBean(Class<T> clazz) {
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // If the layout lacks either id, the lookup yields null and that field stays null; casting
    // null does not fail.
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
    swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
    // Runs after both views are looked up, because it works on the swipe layout.
    configureSwipeRefreshLayout();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // Only keys that are present overwrite fields, so anything not set through the builder keeps
    // the default from PlaylistFragment.
    if (args_ != null) {
      if (args_.containsKey(SOURCE_ID_ARG)) {
        sourceId = args_.getLong(SOURCE_ID_ARG);
      }
      if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
        // A key present with a null value still counts: overrideTitle(null) on the builder stores
        // the key, so this sets overrideTitle to null instead of keeping the default.
        overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
      }
      if (args_.containsKey(TOP_IMAGE_ARG)) {
        topImage = args_.getString(TOP_IMAGE_ARG);
      }
      if (args_.containsKey(MODULE_MESSAGE_ARG)) {
        // The cast expects the object the builder's moduleMessage stored; any other Parcelable
        // under this key throws ClassCastException here, during onCreate.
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
      if (args_.containsKey(PLAYLIST_ID_ARG)) {
        playlistId = args_.getString(PLAYLIST_ID_ARG);
      }
      if (args_.containsKey(PLATFORM_ARG)) {
        platform = args_.getString(PLATFORM_ARG);
      }
    }
  }

  @Override
  protected void setLoadingState(final boolean active) {
    // On the main thread the call runs at once; from any other thread it is posted with no delay.
    // Either way it is dropped if the view is destroyed by the time it runs.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if(viewDestroyed_) {
        return;
      }
      super.setLoadingState(active);
    } else {
      // The empty id and zero delay post the task to the main thread, and the caller returns
      // before it runs.
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          // Checked again inside the posted task because the view may be destroyed between posting
          // and running.
          if(viewDestroyed_) {
            return;
          }
          PlaylistFragment_.super.setLoadingState(active);
        }
      }, 0L);
    }
  }

  @Override
  protected void showToast(final String message, final int duration) {
    // A toast asked for after onDestroyView, or still queued at that moment, is never shown.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if(viewDestroyed_) {
        return;
      }
      super.showToast(message, duration);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          if(viewDestroyed_) {
            return;
          }
          PlaylistFragment_.super.showToast(message, duration);
        }
      }, 0L);
    }
  }

  @Override
  public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
    // On the main thread the parent's redirect is finished before this returns; from another
    // thread it runs later, so the caller cannot rely on it being done on return.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if(viewDestroyed_) {
        return;
      }
      super.redirectDataModel(item, removeCount, action);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          if(viewDestroyed_) {
            return;
          }
          PlaylistFragment_.super.redirectDataModel(item, removeCount, action);
        }
      }, 0L);
    }
  }

  @Override
  public void onDataRetrieved(final List<Video> videos, final DateTime expirationDate, final boolean wasInCache, final Exception exception) {
    // A result arriving while no view exists is discarded, not stored, so a view created
    // afterwards never receives it.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if(viewDestroyed_) {
        return;
      }
      super.onDataRetrieved(videos, expirationDate, wasInCache, exception);
    } else {
      // The task keeps the same videos list reference, so changes made to that list before the
      // task runs are what the parent sees.
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          if(viewDestroyed_) {
            return;
          }
          PlaylistFragment_.super.onDataRetrieved(videos, expirationDate, wasInCache, exception);
        }
      }, 0L);
    }
  }

  @Override
  public void onDataNotRetrieved(final Exception exception) {
    // Dropped under the same rule as onDataRetrieved, so an error reported after the view is gone
    // leaves nothing in the UI.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if(viewDestroyed_) {
        return;
      }
      super.onDataNotRetrieved(exception);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          if(viewDestroyed_) {
            return;
          }
          PlaylistFragment_.super.onDataNotRetrieved(exception);
        }
      }, 0L);
    }
  }

  /**
   * Each setter writes one key into args and returns this for chaining; calling a setter twice
   * keeps the later value, since a Bundle put replaces the key.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<PlaylistFragment_.FragmentBuilder_, PlaylistFragment> {

    @Override
    public PlaylistFragment build() {
      PlaylistFragment_ fragment_ = new PlaylistFragment_();
      // The same args bundle collects every builder call, so each setter must run before build.
      fragment_.setArguments(args);
      return fragment_;
    }

    public PlaylistFragment_.FragmentBuilder_ sourceId(long sourceId) {
      // Stored as a long to match getLong in injectFragmentArguments_; each key's put and get
      // types must stay paired.
      args.putLong(SOURCE_ID_ARG, sourceId);
      return this;
    }

    public PlaylistFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
      args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
      return this;
    }

    public PlaylistFragment_.FragmentBuilder_ topImage(String topImage) {
      args.putString(TOP_IMAGE_ARG, topImage);
      return this;
    }

    public PlaylistFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
      args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
      return this;
    }

    /**
     * Setting a boolean here, even false, makes the key present, so false then overrides whatever
     * isCustomizable holds by default in PlaylistFragment.
     */
    public PlaylistFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
      args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
      return this;
    }

    public PlaylistFragment_.FragmentBuilder_ analytics(String analytics) {
      args.putString(ANALYTICS_ARG, analytics);
      return this;
    }

    public PlaylistFragment_.FragmentBuilder_ themeId(int themeId) {
      args.putInt(THEME_ID_ARG, themeId);
      return this;
    }

    public PlaylistFragment_.FragmentBuilder_ playlistId(String playlistId) {
      args.putString(PLAYLIST_ID_ARG, playlistId);
      return this;
    }

    public PlaylistFragment_.FragmentBuilder_ platform(String platform) {
      args.putString(PLATFORM_ARG, platform);
      return this;
    }
  }
}
