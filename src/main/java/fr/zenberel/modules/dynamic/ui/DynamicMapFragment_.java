/*
 * Hosts a map fragment that reads its settings from the argument bundle, binds the popup, button
 * and user-location views once the view exists, and routes several map and UI calls onto the main
 * thread. onCreate swaps in this fragment's view notifier so that init_ registers it as listener,
 * and onViewCreated later fires that notifier into onViewChanged. The volatile viewDestroyed_
 * flag, set by onCreateView and onDestroyView, gates every wrapped call, so work that arrives
 * after the view is torn down is dropped. FragmentBuilder_ writes the same argument keys that
 * injectFragmentArguments_ reads back.
 */
package fr.zenberel.modules.dynamic.ui;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DynamicMapFragment_
  extends DynamicMapFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_, so a value put by the
   * builder is found under the same name when the fragment reads its arguments.
   */
  public static final String ANALYTICS_ARG = "analytics";
  public static final String IS_CUSTOMIZABLE_ARG = "customizable";
  public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
  public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
  public static final String SOURCE_ID_ARG = "sourceIdArg";
  public static final String THEME_ID_ARG = "themeId";
  public static final String TOP_IMAGE_ARG = "moduleTopImage";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Per-fragment bean storage for the BeanHolder methods, keyed by class, so there is at most one
   * bean per class.
   */
  private final Map<Class<?> , Object >beans_= new HashMap<Class<?> , Object >();
  private View contentView_;
  /**
   * Starts true so wrapped calls are ignored until onCreateView runs; volatile because it is read
   * from background threads and from posted runnables.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      // The previous notifier is saved and put back after super.onCreate, so the listener
      // registration inside init_ targets only this fragment's notifier.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
      // Runs before super.onCreate so the argument fields and locationManager are already set when
      // the parent's onCreate runs; getActivity() must be non-null here.
      init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public<T extends View> T internalFindViewById(int id) {
      // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
      // checks the location view for null.
      return((contentView_ == null)?(null):((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      contentView_ = super.onCreateView(inflater, container, savedInstanceState);
      viewDestroyed_ = false;
      return contentView_;
  }

  @Override
  public void onDestroyView() {
      super.onDestroyView();
      // Clearing the view references stops the fragment holding on to a destroyed view hierarchy;
      // they are bound again on the next onViewChanged.
      contentView_ = null;
      buttonsContainer = null;
      itemPopup = null;
      viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      injectFragmentArguments_();
      locationManager =(LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Triggers onViewChanged on this fragment, so views are bound only after super.onViewCreated
      // has run.
      onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
      return new FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  @Override
  public<T >T getBean(Class<T> clazz) {
      return((T) beans_.get(clazz));
  }

  @Override
  public<T >void putBean(Class<T> clazz, T bean) {
      // A second put for the same class replaces the earlier bean.
      beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
      // Both fields must be bound before afterViews at the end of this method, which may rely on
      // them.
      buttonsContainer =((ViewGroup) hasViews.internalFindViewById(R.id.buttonsContainer));
      itemPopup =((FrameLayout) hasViews.internalFindViewById(R.id.itemPopup));
      {
          View view = hasViews.internalFindViewById(R.id.userLocation);
          // The click handler is attached only when the layout contains this view; otherwise the
          // location button does nothing.
          if (view!= null) {
              view.setOnClickListener(new View.OnClickListener() {


                  @Override
                  public void onClick(android.view.View view) {
                      DynamicMapFragment_.this.userLocationClicked();
                  }

              }
              );
          }
      }
      afterViews();
  }

  /**
   * Only keys present in the bundle overwrite fields; missing keys leave the fields at their
   * current values. For example, builder().sourceId(5).themeId(2) sets sourceId to 5 and themeId
   * to 2 and leaves overrideTitle, topImage and the rest untouched.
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
              moduleMessage =(LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG);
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

  @Override
  protected void setLoadingState(final boolean active) {
      // On the main thread the call runs at once; from any other thread it is posted with zero
      // delay. In both cases the view flag is checked when the work actually runs, so a call
      // posted just before onDestroyView is dropped instead of touching a dead view.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
          if (!viewDestroyed_) {
              super.setLoadingState(active);
          }
      } else {
          UiThreadExecutor.runTask("", new Runnable() {


              @Override
              public void run() {
                  // Re-checked here because the view may be destroyed between posting and running.
                  if (!viewDestroyed_) {
                      DynamicMapFragment_.super.setLoadingState(active);
                  }
              }

          }
          , 0);
      }
  }

  @Override
  protected void showToast(final String message, final int duration) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
          if (!viewDestroyed_) {
              super.showToast(message, duration);
          }
      } else {
          UiThreadExecutor.runTask("", new Runnable() {


              @Override
              public void run() {
                  if (!viewDestroyed_) {
                      DynamicMapFragment_.super.showToast(message, duration);
                  }
              }

          }
          , 0);
      }
  }

  @Override
  public void redirectDataModel(final BaseItem item, final int removeCount, final Action action) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
          if (!viewDestroyed_) {
              super.redirectDataModel(item, removeCount, action);
          }
      } else {
          UiThreadExecutor.runTask("", new Runnable() {


              @Override
              public void run() {
                  if (!viewDestroyed_) {
                      DynamicMapFragment_.super.redirectDataModel(item, removeCount, action);
                  }
              }

          }
          , 0);
      }
  }

  @Override
  public void animateCamera(final CameraUpdate update) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
          if (!viewDestroyed_) {
              super.animateCamera(update);
          }
      } else {
          UiThreadExecutor.runTask("", new Runnable() {


              @Override
              public void run() {
                  if (!viewDestroyed_) {
                      DynamicMapFragment_.super.animateCamera(update);
                  }
              }

          }
          , 0);
      }
  }

  /**
   * Unlike the other wrappers this one does not change threads; it only skips the parent's setup
   * once the view is gone.
   */
  @Override
  protected void onMapReady(final GoogleMap googleMap) {
      if (!viewDestroyed_) {
          super.onMapReady(googleMap);
      }
  }

  @Override
  protected void makeInitialZoom() {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
          if (!viewDestroyed_) {
              super.makeInitialZoom();
          }
      } else {
          UiThreadExecutor.runTask("", new Runnable() {


              @Override
              public void run() {
                  if (!viewDestroyed_) {
                      DynamicMapFragment_.super.makeInitialZoom();
                  }
              }

          }
          , 0);
      }
  }

  @Override
  protected void showMarkers() {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
          if (!viewDestroyed_) {
              super.showMarkers();
          }
      } else {
          UiThreadExecutor.runTask("", new Runnable() {


              @Override
              public void run() {
                  if (!viewDestroyed_) {
                      DynamicMapFragment_.super.showMarkers();
                  }
              }

          }
          , 0);
      }
  }

  @Override
  protected void refreshMarkerIcon(final BitmapDescriptor selectedIcon, final BitmapDescriptor normalIcon, final long categoryId) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
          if (!viewDestroyed_) {
              super.refreshMarkerIcon(selectedIcon, normalIcon, categoryId);
          }
      } else {
          UiThreadExecutor.runTask("", new Runnable() {


              @Override
              public void run() {
                  if (!viewDestroyed_) {
                      DynamicMapFragment_.super.refreshMarkerIcon(selectedIcon, normalIcon, categoryId);
                  }
              }

          }
          , 0);
      }
  }

  @Override
  protected void recursiveLoadMarkersImage(final Category category) {
      // Runs the parent's marker image loading on a background executor thread rather than the
      // caller's thread, so the call returns before loading finishes.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, ""){


          @Override
          public void execute() {
              try {
                  DynamicMapFragment_.super.recursiveLoadMarkersImage(category);
              } catch (Throwable e) {
                  // Any failure is handed to the default uncaught-exception handler with the
                  // worker thread, so it is reported instead of lost inside the task.
                  Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
              }
          }

      }
      );
  }

  /**
   * Builds the fragment with chained setters that each write one key into the builder's bundle and
   * return the builder.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, DynamicMapFragment>
  {


      @Override
      public DynamicMapFragment build() {
          DynamicMapFragment_ fragment_ = new DynamicMapFragment_();
          // The bundle filled by the setters becomes the fragment's arguments, which
          // injectFragmentArguments_ reads during onCreate.
          fragment_.setArguments(args);
          return fragment_;
      }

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
