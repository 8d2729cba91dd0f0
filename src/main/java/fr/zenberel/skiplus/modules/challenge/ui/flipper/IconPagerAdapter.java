/*
 * Supplies a drawable for each page index to SPIconPageIndicator's icons, for indices 0 up to the
 * real page count minus one.
 */
package fr.zenberel.skiplus.modules.challenge.ui.flipper;

/**
 * A pager adapter whose pages each have an icon in the page indicator.
 */
public interface IconPagerAdapter {

    /**
     * The drawable of the page's icon.
     */
    int getIconResId(int index);

    int getCount();
}
