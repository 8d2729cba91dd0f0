/*
 * Base for objects that draw onto a canvas over a TileView, given a scale and size.
 */
package fr.zenberel.components.runwaymap.ui.painter

import android.graphics.Canvas
import fr.zenberel.components.runwaymap.ui.TileView

abstract class AbstractPainter {
        abstract fun draw(canvas: Canvas, tileView: TileView, definitionScale: Float, size: Float)
}
