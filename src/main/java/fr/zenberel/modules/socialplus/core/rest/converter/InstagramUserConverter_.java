/*
 * Holds an Android Context, and optionally a root fragment object, for InstagramUserConverter. The
 * private constructors leave the getInstance_ factories as the only way in.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import android.content.Context;

public final class InstagramUserConverter_
  extends InstagramUserConverter
{
  private Context context_;
  private Object rootFragment_;

  private InstagramUserConverter_(Context context) {
    this.context_ = context;
    init_();
  }

  private InstagramUserConverter_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
    init_();
  }

  /**
   * A new instance is returned every time.
   */
  public static InstagramUserConverter_ getInstance_(Context context) {
    return new InstagramUserConverter_(context);
  }

  public static InstagramUserConverter_ getInstance_(Context context, Object rootFragment) {
    return new InstagramUserConverter_(context, rootFragment);
  }

  private void init_() {
  }

  /**
   * Replaces only the context, then calls init_ again.
   */
  public void rebind(Context context) {
    this.context_ = context;
    init_();
  }
}
