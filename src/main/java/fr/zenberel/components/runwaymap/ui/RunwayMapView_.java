/*
 * Subclass that inflates the map layout into itself, binds the view fields the parent reads, and
 * moves work onto the right thread. Construction registers it as a view-changed listener, and
 * inflation then triggers the binding. setTileViewConfig and loadLevel run inline on the main
 * thread and are queued to it otherwise. loadSlopeMap always runs on a background executor.
 */
package fr.zenberel.components.runwaymap.ui;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.components.runwaymap.core.model.MapLevel;
import fr.zenberel.components.runwaymap.core.model.SlopeMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RunwayMapView_ extends RunwayMapView implements HasViews, OnViewChangedListener {
  /**
   * Guards onFinishInflate so the layout is inflated and bound at most once, including when build
   * calls it directly.
   */
  private boolean alreadyInflated_ = false;
  /**
   * Per-instance notifier that calls onViewChanged once the layout is inflated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public RunwayMapView_(Context context) {
    super(context);
    init_();
  }

  public RunwayMapView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public RunwayMapView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public RunwayMapView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  /**
   * Inflates the layout and binds the views only once.
   */
  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.lp_runway_view, this);
      // Binding happens right after inflation, so the view fields are set before
      // super.onFinishInflate and before any init call.
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Swaps in this instance's notifier, registers this view on it, then restores the previous
    // static notifier so other instances keep theirs.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  /**
   * For views created in code: calls onFinishInflate directly, because no layout inflater will, so
   * the views are bound before the instance is returned.
   */
  public static RunwayMapView build(Context context) {
    RunwayMapView_ instance = new RunwayMapView_(context);
    instance.onFinishInflate();
    return instance;
  }

  public static RunwayMapView build(Context context, AttributeSet attrs) {
    RunwayMapView_ instance = new RunwayMapView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static RunwayMapView build(Context context, AttributeSet attrs, int defStyleAttr) {
    RunwayMapView_ instance = new RunwayMapView_(context, attrs, defStyleAttr);
    instance.onFinishInflate();
    return instance;
  }

  public static RunwayMapView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    RunwayMapView_ instance = new RunwayMapView_(context, attrs, defStyleAttr, defStyleRes);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each id must exist in the inflated layout; a missing one leaves its field null.
    loading = (View) hasViews.internalFindViewById(R.id.loading);
    downloading = (View) hasViews.internalFindViewById(R.id.downloading);
    button = (View) hasViews.internalFindViewById(R.id.download_sd_level_button);
    progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.download_progress_bar);
    empty = (View) hasViews.internalFindViewById(R.id.empty);
    tileView = (TileView) hasViews.internalFindViewById(R.id.tileView);
  }

  @Override
  protected void setTileViewConfig(final SlopeMap slopeMap) {
    // On the main thread the work runs inline; from the background slope-map fetch it is queued to
    // the UI thread with no delay.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.setTileViewConfig(slopeMap);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          RunwayMapView_.super.setTileViewConfig(slopeMap);
        }
      }, 0L);
    }
  }

  @Override
  protected void loadLevel(final MapLevel level, final boolean fromDisk) {
    // Same thread check as setTileViewConfig, so callers on any thread can load a level while the
    // tile view is updated on the main thread.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.loadLevel(level, fromDisk);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          RunwayMapView_.super.loadLevel(level, fromDisk);
        }
      }, 0L);
    }
  }

  @Override
  void loadSlopeMap() {
    // The parent's fetch, including its context check and LOADING reset, runs off the UI thread;
    // any exception goes to the default uncaught handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          RunwayMapView_.super.loadSlopeMap();
        } catch (final Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
