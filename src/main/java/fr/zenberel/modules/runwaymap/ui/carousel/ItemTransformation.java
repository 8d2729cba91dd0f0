/*
 * Holds the per-axis scale and translation for one carousel item in final, package-visible fields
 * that are read directly.
 */
package fr.zenberel.modules.runwaymap.ui.carousel;

public class ItemTransformation {
    final float mScaleX;
    final float mScaleY;
    final float mTranslationX;
    final float mTranslationY;

    public ItemTransformation(float scaleX, float scaleY, float translationX, float translationY) {
        this.mScaleX = scaleX;
        this.mScaleY = scaleY;
        this.mTranslationX = translationX;
        this.mTranslationY = translationY;
    }
}
