/*
 * Subclass of ArticleActivity that fills the activity's fields from intent extras before the base
 * onCreate runs. It calls afterViews whenever a content view is set, keeps a per-class bean map,
 * and moves setLoadingState and startFragmentWithTag onto the main thread when they are called
 * from another thread. The static intent methods return an IntentBuilder_ that writes the four
 * extras under the same key constants that injectExtras_ reads. The builder then starts the
 * activity from a support fragment, a platform fragment or a plain context.
 */
package fr.zenberel.modules.article.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import fr.zenberel.modules.common.model.item.Article;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArticleActivity_
    extends ArticleActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Extra keys shared by the builder setters and injectExtras_, so both sides always agree on the
   * names.
   */
  public static final String ARTICLE_EXTRA = "article";
  public static final String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
  public static final String PICKER_EXTRA = "picker";
  public static final String SOURCE_ID_EXTRA = "sourceIdArg";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static current notifier is swapped for this activity's own one, so the listener
    // registration inside init_ lands on onViewChangedNotifier_; the previous notifier is restored
    // once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so the extra-backed fields already hold their intent
    // values while the base onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    injectExtras_();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying here calls onViewChanged and then afterViews, once for every setContentView call,
    // including the two overloads below.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static ArticleActivity_.IntentBuilder_ intent(Context context) {
    return new ArticleActivity_.IntentBuilder_(context);
  }

  public static ArticleActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new ArticleActivity_.IntentBuilder_(fragment);
  }

  public static ArticleActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new ArticleActivity_.IntentBuilder_(fragment);
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    // Unchecked cast; returns null when no bean was stored for that class, and putBean keeps one
    // bean per class, replacing any earlier one.
    return (T)beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  private void injectExtras_() {
    // With no extras the fields keep their current values. Each key is tested with containsKey so
    // an absent extra is never overwritten by a default such as 0 for getLong or false for
    // getBoolean.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(SOURCE_ID_EXTRA)) {
        sourceId = extras_.getLong(SOURCE_ID_EXTRA);
      }
      if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
        overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
      }
      if (extras_.containsKey(ARTICLE_EXTRA)) {
        article = ((Article) extras_.getSerializable(ARTICLE_EXTRA));
      }
      if (extras_.containsKey(PICKER_EXTRA)) {
        picker = extras_.getBoolean(PICKER_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-injecting makes the fields follow the new intent; keys missing from it leave the old
    // values in place.
    injectExtras_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    afterViews();
  }

  @Override
  public void setLoadingState(final boolean active) {
    // On the main looper thread the base method runs at once; otherwise it is posted with an empty
    // id and zero delay, so this call returns before the base method has run.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.setLoadingState(active);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          ArticleActivity_.super.setLoadingState(active);
        }
      }, 0);
    }
  }

  @Override
  protected void startFragmentWithTag(final String tag,
      final androidx.fragment.app.Fragment fragment, final boolean addToBackStack,
      final boolean animate) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          ArticleActivity_.super.startFragmentWithTag(tag, fragment, addToBackStack, animate);
        }
      }, 0);
    }
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<ArticleActivity_.IntentBuilder_> {

    /**
     * At most one of these two is set, depending on the constructor used; startForResult checks
     * the support fragment first.
     */
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ArticleActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity becomes the builder's context.
      super(fragment.getActivity(), ArticleActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ArticleActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        // This branch does not pass lastOptions, unlike the two branches below.
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A non-Activity context cannot receive a result, so the activity is started normally
            // and requestCode is unused.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public ArticleActivity_.IntentBuilder_ sourceId(long sourceId) {
      return super.extra(ArticleActivity_.SOURCE_ID_EXTRA, sourceId);
    }

    public ArticleActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
      return super.extra(ArticleActivity_.OVERIDED_TITLE_EXTRA, overidedTitle);
    }

    public ArticleActivity_.IntentBuilder_ article(Article article) {
      return super.extra(ArticleActivity_.ARTICLE_EXTRA, article);
    }

    public ArticleActivity_.IntentBuilder_ picker(boolean picker) {
      return super.extra(ArticleActivity_.PICKER_EXTRA, picker);
    }

  }
}
