/*
 * Pairs InstagramCommentsConverter with an Android Context and, optionally, a root fragment.
 * Callers obtain it only through the static getInstance_ methods.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import android.content.Context;

public final class InstagramCommentsConverter_
  extends InstagramCommentsConverter
{
  private Context context_;
  private Object rootFragment_;

  private InstagramCommentsConverter_(Context context) {
    this.context_ = context;
    init_();
  }

  private InstagramCommentsConverter_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
    init_();
  }

  /**
   * Each call constructs a separate converter holding the given context.
   */
  public static InstagramCommentsConverter_ getInstance_(Context context) {
    return new InstagramCommentsConverter_(context);
  }

  public static InstagramCommentsConverter_ getInstance_(Context context, Object rootFragment) {
    return new InstagramCommentsConverter_(context, rootFragment);
  }

  private void init_() {
  }

  /**
   * Points the converter at a different Context and runs init_ once more.
   */
  public void rebind(Context context) {
    this.context_ = context;
    init_();
  }
}
