/*
 * Adds to TileSizeInterface's sizing the TileView whose look a dashboard tile is drawn with.
 */
package fr.zenberel.modules.common.dashboard.data;

import fr.zenberel.modules.common.tile.TileSizeInterface;

/**
 * A tile of the dashboard grid, drawn with the look of its TileView.
 */
public interface TileInterface extends TileSizeInterface {

    TileView getTileView();
}
