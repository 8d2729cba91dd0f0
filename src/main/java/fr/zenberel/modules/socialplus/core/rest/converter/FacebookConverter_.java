/*
 * Binds FacebookConverter to an Android Context, with an optional root fragment, through two
 * static getInstance_ factories over private constructors.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import android.content.Context;

public final class FacebookConverter_
  extends FacebookConverter
{
  private Context context_;
  private Object rootFragment_;

  private FacebookConverter_(Context context) {
    this.context_ = context;
    init_();
  }

  private FacebookConverter_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
    init_();
  }

  /**
   * Returns a fresh converter on each call.
   */
  public static FacebookConverter_ getInstance_(Context context) {
    return new FacebookConverter_(context);
  }

  public static FacebookConverter_ getInstance_(Context context, Object rootFragment) {
    return new FacebookConverter_(context, rootFragment);
  }

  private void init_() {
  }

  /**
   * Swaps in a new Context and calls init_ again; the root fragment is left as it was.
   */
  public void rebind(Context context) {
    this.context_ = context;
    init_();
  }
}
