/*
 * Adds a Context-bound factory around FacebookPageConverter. getInstance_ builds a new instance
 * holding the context and, in one overload, a root fragment object.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import android.content.Context;

public final class FacebookPageConverter_
  extends FacebookPageConverter
{
  private Context context_;
  private Object rootFragment_;

  private FacebookPageConverter_(Context context) {
    this.context_ = context;
    init_();
  }

  private FacebookPageConverter_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
    init_();
  }

  public static FacebookPageConverter_ getInstance_(Context context) {
    return new FacebookPageConverter_(context);
  }

  public static FacebookPageConverter_ getInstance_(Context context, Object rootFragment) {
    return new FacebookPageConverter_(context, rootFragment);
  }

  private void init_() {
  }

  /**
   * Only the context is replaced here; rootFragment_ keeps whatever the two-argument factory
   * stored.
   */
  public void rebind(Context context) {
    this.context_ = context;
    init_();
  }
}
