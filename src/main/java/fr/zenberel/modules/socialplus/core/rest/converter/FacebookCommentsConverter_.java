/*
 * Wraps FacebookCommentsConverter with an Android Context and an optional root fragment. Both
 * constructors are private, so instances come only from the static getInstance_ factories.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import android.content.Context;

public final class FacebookCommentsConverter_
  extends FacebookCommentsConverter
{
  private Context context_;
  private Object rootFragment_;

  private FacebookCommentsConverter_(Context context) {
    this.context_ = context;
    init_();
  }

  private FacebookCommentsConverter_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
    init_();
  }

  /**
   * Every call builds a new instance; nothing is cached or shared between callers.
   */
  public static FacebookCommentsConverter_ getInstance_(Context context) {
    return new FacebookCommentsConverter_(context);
  }

  public static FacebookCommentsConverter_ getInstance_(Context context, Object rootFragment) {
    return new FacebookCommentsConverter_(context, rootFragment);
  }

  private void init_() {
  }

  /**
   * Replaces the stored context and reruns init_, so the same converter can follow a new Context.
   */
  public void rebind(Context context) {
    this.context_ = context;
    init_();
  }
}
