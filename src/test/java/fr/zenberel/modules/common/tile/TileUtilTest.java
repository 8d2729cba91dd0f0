/*
 * Checks TileUtil's reordering of tiles on three width sequences, passing the swap flag and the
 * numbers 6 and 12 as they stand, and checks its choice of default tile height.
 */
package fr.zenberel.modules.common.tile;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The dashboard's packing of tiles into rows of the grid.
 */
public class TileUtilTest {

    /**
     * Makes one stub tile per width given, each of them six high.
     */
    private static List<TileSizeInterface> tiles(int... widths) {
        List<TileSizeInterface> tiles = new ArrayList<>();
        for (int width : widths) {
            tiles.add(new TileSizeInterface() {
                @Override
                public int getWidth() {
                    return width;
                }

                @Override
                public int getHeight() {
                    return 6;
                }
            });
        }
        return tiles;
    }

    /**
     * Reduces a tile list to its widths so results compare as plain lists.
     */
    private static List<Integer> widths(List<TileSizeInterface> tiles) {
        List<Integer> widths = new ArrayList<>();
        for (TileSizeInterface tile : tiles) {
            widths.add(tile.getWidth());
        }
        return widths;
    }

    @Test
    public void fillsEachRowByPullingALaterTileOrPushingTheOneThatDoesNotFit() {
        // From 6, 12, 6 the second 6 moves up beside the first, which gives 6, 6, 12.
        assertEquals("a later tile that fits is pulled up", List.of(6, 6, 12), widths(TileUtil.reOrderData(tiles(6, 12, 6), true, 6, 12)));
        // With the flag false the leading 6 is moved after the 12 instead, which gives 12, 6, 6.
        assertEquals("without swaps the previous tile moves after", List.of(12, 6, 6), widths(TileUtil.reOrderData(tiles(6, 12, 6), false, 6, 12)));
        // 4 and 8 add up to 12, as do 6 and 6, so nothing moves.
        assertEquals("rows already full stay as they are", List.of(4, 8, 12, 6, 6), widths(TileUtil.reOrderData(tiles(4, 8, 12, 6, 6), true, 6, 12)));
        assertEquals("the default height is the first tile narrower than the grid", 6, TileUtil.getDefaultTileHeight(tiles(12, 6)));
    }
}
