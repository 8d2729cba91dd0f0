/*
 * Draws one slope on the map tile canvas. The constructor builds an anti-aliased, round-capped
 * stroke paint coloured from the slope level. It hands that paint and the path's points to a
 * PathPainter, and draw() passes the same canvas, tile view, scale and size on to it.
 */
package fr.zenberel.components.runwaymap.ui.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

import androidx.core.content.ContextCompat

import fr.zenberel.components.runwaymap.core.model.SlopeLevel
import fr.zenberel.components.runwaymap.core.model.SlopePath
import fr.zenberel.components.runwaymap.ui.TileView

class SlopePainter(context: Context,
                   val path: SlopePath,
                   val level: SlopeLevel,
                   val name: String,
                   transparent: Boolean
) : AbstractPainter() {

  private val pathPainter: PathPainter?

  init {

    val paint = Paint()
    paint.isAntiAlias = true
    paint.style = Paint.Style.STROKE
    paint.strokeCap = Paint.Cap.ROUND
    paint.color = ContextCompat.getColor(context, level.getColorRes())
    // TRANSPARENT is a percentage of full opacity; 255 draws the slope fully opaque.
    paint.alpha = if (transparent) 255 * TRANSPARENT / 100 else 255

    // When the path has no points, no PathPainter is created, so draw() paints nothing for this
    // slope.
    pathPainter = if (path.getPoints() != null) PathPainter(context, path.getPoints()!!, paint) else null
  }


  override fun draw(canvas: Canvas,
                    tileView: TileView,
                    definitionScale: Float,
                    size: Float) {
    if (pathPainter != null) {
      pathPainter.draw(canvas, tileView, definitionScale, size)
    }
  }

  companion object {
    /**
     * With 30, a transparent slope gets alpha 255 * 30 / 100 = 76 after integer division.
     */
    const val TRANSPARENT = 30
  }
}
