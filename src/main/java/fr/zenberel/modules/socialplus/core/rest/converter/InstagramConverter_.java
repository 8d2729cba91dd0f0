/*
 * Attaches an Android Context, and optionally a root fragment, to InstagramConverter; construction
 * goes only through the static getInstance_ factories.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import android.content.Context;

public final class InstagramConverter_
  extends InstagramConverter
{
  private Context context_;
  private Object rootFragment_;

  private InstagramConverter_(Context context) {
    this.context_ = context;
    init_();
  }

  private InstagramConverter_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
    init_();
  }

  /**
   * Yields a new converter per call, never a shared one.
   */
  public static InstagramConverter_ getInstance_(Context context) {
    return new InstagramConverter_(context);
  }

  public static InstagramConverter_ getInstance_(Context context, Object rootFragment) {
    return new InstagramConverter_(context, rootFragment);
  }

  private void init_() {
  }

  /**
   * Rebinds to a new Context and repeats init_; the root fragment is not touched.
   */
  public void rebind(Context context) {
    this.context_ = context;
    init_();
  }
}
