/*
 * Gives TwitterConverter an Android Context and an optional root fragment, handed out through two
 * static getInstance_ factories.
 */
package fr.zenberel.modules.socialplus.core.rest.converter;

import android.content.Context;

public final class TwitterConverter_
  extends TwitterConverter
{
  private Context context_;
  private Object rootFragment_;

  private TwitterConverter_(Context context) {
    this.context_ = context;
    init_();
  }

  private TwitterConverter_(Context context, Object rootFragment) {
    this.context_ = context;
    this.rootFragment_ = rootFragment;
    init_();
  }

  /**
   * Creates a separate converter on each invocation.
   */
  public static TwitterConverter_ getInstance_(Context context) {
    return new TwitterConverter_(context);
  }

  public static TwitterConverter_ getInstance_(Context context, Object rootFragment) {
    return new TwitterConverter_(context, rootFragment);
  }

  private void init_() {
  }

  /**
   * Switches to the given Context and reruns init_.
   */
  public void rebind(Context context) {
    this.context_ = context;
    init_();
  }
}
