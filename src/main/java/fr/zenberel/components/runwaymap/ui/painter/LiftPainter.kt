/*
 * Draws a lift's route as a smoothed stroke by handing its points to a PathPainter with a paint
 * configured here. The colour depends on whether the client is the US app, and a transparent lift
 * gets reduced alpha.
 */
package fr.zenberel.components.runwaymap.ui.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import fr.zenberel.components.runwaymap.R
import fr.zenberel.components.runwaymap.core.model.LiftType
import fr.zenberel.components.runwaymap.core.model.SlopePath
import fr.zenberel.components.runwaymap.ui.TileView
import fr.zenberel.modules.common.config.ClientConfig

class LiftPainter(context: Context, val path: SlopePath, val type: LiftType, val name: String, transparent: Boolean) : AbstractPainter() {

    companion object {
        /**
         * For a transparent lift, 255 * 30 / 100 gives alpha 76 after integer division.
         */
        const val TRANSPARENT = 30
    }

    private var pathPainter: PathPainter?

    init {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        val clientConfig = ClientConfig.getInstance()
        if (clientConfig.isAppUS) {
            paint.color = ContextCompat.getColor(context, R.color.lp_runway_lift_us)
        } else {
            paint.color = ContextCompat.getColor(context, R.color.lp_runway_lift_eu)
        }
        // TRANSPARENT is a percentage of full opacity
        paint.alpha = if (transparent) 255 * TRANSPARENT / 100 else 255

        val pathPoints = path.points
        // Null points leave pathPainter null, and draw then paints nothing for this lift.
        pathPainter = pathPoints?.let { PathPainter(context, it, paint) }
    }

    override fun draw(canvas: Canvas, tileView: TileView, definitionScale: Float, size: Float) {
        pathPainter?.draw(canvas, tileView, definitionScale, size)
    }

}
