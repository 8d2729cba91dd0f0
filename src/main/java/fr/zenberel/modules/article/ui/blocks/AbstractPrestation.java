/*
 * Keyed prestation that also supplies one drawable resource to display.
 */
package fr.zenberel.modules.article.ui.blocks;

import androidx.annotation.DrawableRes;

import fr.zenberel.modules.common.utils.EnumFromWS;

public interface AbstractPrestation extends EnumFromWS {

    @DrawableRes
    int getImage();
}
