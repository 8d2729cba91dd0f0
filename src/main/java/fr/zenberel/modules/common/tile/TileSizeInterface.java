/*
 * Two int getters give the cell counts across and down.
 */
package fr.zenberel.modules.common.tile;

/**
 * Something laid out on the dashboard grid, in grid cells.
 */
public interface TileSizeInterface {

    int getWidth();

    int getHeight();
}
