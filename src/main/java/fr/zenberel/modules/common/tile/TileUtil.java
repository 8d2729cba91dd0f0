/*
 * Lays out tiles on a grid of 24 columns in landscape and 12 otherwise. reOrderData walks a copy
 * of the tile list with a running row width and moves tiles so each row fills up. Each tile's span
 * comes from getSizeMultiplier, given a tile height that getDefaultTileHeight can supply.
 */
package fr.zenberel.modules.common.tile;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class TileUtil {

    public static final int DEFAULT_PADDING = 6;
    public static final int MAX_SIZE = 12;

    public static int getColumnsNumber(Resources r) {
        return r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 24 : MAX_SIZE;
    }

    /*
    Reorder the tiles so that each row is filled without leaving space between them
     */
    public static <T extends TileSizeInterface> List<T> reOrderData(List<T> data, boolean allowSwap, int tileHeight, int columnNumber) {
        List<T> finalData = new ArrayList<T>(data);

        int datasize = finalData.size();
        int sum = 0;
        for(int j = 0 ; j < datasize ; j++) {
            T module = finalData.get(j);

            // Span is width times multiplier, e.g. a width-12 tile on 24 columns whose height
            // differs from tileHeight spans 24.
            int mitemsum = module.getWidth() * getSizeMultiplier(module, tileHeight, columnNumber);

            if(sum+mitemsum>columnNumber) {
                if(allowSwap) {

                    boolean found = false;

                    for(int d = j+1 ; d < datasize && !found ; d++) {
                        T oldmodule = finalData.get(d);
                        int oldmodulesum = oldmodule.getWidth()*getSizeMultiplier(oldmodule, tileHeight, columnNumber);
                        if(sum+oldmodulesum<=columnNumber) {
                            // Moves the first later tile that fits to index j; j-- makes the loop
                            // re-read index j, so its span is added to sum normally.
                            finalData.add(j, finalData.remove(d));
                            j--;
                            found = true;
                        }
                    }
                    if(!found) {
                        // Finally, if we found nothing, move the previous one.
                        finalData.add(j, finalData.remove(j-1));
                        j--;
                        sum = 0;
                    }
                } else {
                    // Move the previous one.
                    finalData.add(j, finalData.remove(j-1));
                    j--;
                    sum = 0;
                }
            } else {
                sum+=mitemsum;
                // A full row resets the width so the next tile starts a new row.
                if(sum>=columnNumber) {
                    sum = 0;
                }
            }
        }
        return new ArrayList<T>(finalData);
    }

    public static int convertPadding(Resources r, int padding) {
        // e.g. 1600 px wide, padding 6: 1600*6/800*12/12 = 12 with 12 columns, 6 with 24.
        return Math.round(r.getDisplayMetrics().widthPixels*padding/800.0f*12f/getColumnsNumber(r));
    }

    public static int getSizeMultiplier(TileSizeInterface module, int tileHeight, int columnNumber) {
        // Only a width-12 tile on a grid other than 12 columns, with a height other than
        // tileHeight, counts double.
        if(module.getWidth()!=MAX_SIZE) {
            return 1;
        } else {
            if(columnNumber==module.getWidth()) {
                return 1;
            } else {
                if(module.getHeight() == tileHeight) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }
    }

    public static <T extends TileSizeInterface> int getDefaultTileHeight(List<T> modules) {
        // Height of the first tile narrower than MAX_SIZE, or MAX_SIZE when the list is null or
        // has no such tile.
        if(modules!=null) {
            for(T module : modules) {
                if(module.getWidth()!=MAX_SIZE) {
                    return module.getHeight();
                }
            }
        }
        return MAX_SIZE;
    }
}
