package fr.zenberel.components.runwaymap.ui.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import androidx.core.content.ContextCompat
import fr.zenberel.components.runwaymap.ui.TileView
import fr.zenberel.modules.common.extensions.normalize
import fr.zenberel.modules.common.extensions.minus
import fr.zenberel.modules.common.extensions.plus
import fr.zenberel.modules.common.extensions.times
import fr.zenberel.modules.common.extensions.unaryMinus
import kotlin.math.abs
import kotlin.math.atan2

/**
 * Turns a polyline into a chain of cubic Bézier segments, one per pair of consecutive points,
 * computed once at construction.
 */
class PathPainter(context: Context, val path: List<PointF>, val paint: Paint) : AbstractPainter() {

    data class DrawingInstruction(
            val startPoint: PointF,
            val controlPoint1: PointF,
            val controlPoint2: PointF,
            val endPoint: PointF
    )

    private var drawingInstructions: List<DrawingInstruction> = emptyList()

    // debug
    private val debugPaint: Paint = Paint()

    // steps optimization
    private val vStartPoint = PointF()
    private val vControlPoint1 = PointF()
    private val vControlPoint2 = PointF()
    private val vEndPoint = PointF()
    private val drawPath = Path()

    init {
        // debug
        debugPaint.isAntiAlias = true
        debugPaint.strokeWidth = 5f
        debugPaint.style = Paint.Style.STROKE
        debugPaint.strokeCap = Paint.Cap.ROUND
        debugPaint.color = ContextCompat.getColor(context, android.R.color.holo_purple)
        drawingInstructions = generateSmoothPath(path)
    }

    /**
     * Rebuilds the whole path each frame because view coordinates change as the map is zoomed or
     * panned.
     */
    override fun draw(canvas: Canvas, tileView: TileView, definitionScale: Float, size: Float) {
        drawPath.reset()
        paint.strokeWidth = size
        var moveTo = true
        for (instruction: DrawingInstruction in drawingInstructions) {
            var startPoint = instruction.startPoint
            var controlPoint1 = instruction.controlPoint1
            var controlPoint2 = instruction.controlPoint2
            var endPoint = instruction.endPoint


            // Coordinates are multiplied by definitionScale before view projection, so the stored
            // points are in a smaller or unscaled space.
            tileView.sourceToViewCoord(startPoint.x * definitionScale, startPoint.y * definitionScale, vStartPoint)
            tileView.sourceToViewCoord(controlPoint1.x * definitionScale, controlPoint1.y * definitionScale, vControlPoint1)
            tileView.sourceToViewCoord(controlPoint2.x * definitionScale, controlPoint2.y * definitionScale, vControlPoint2)
            tileView.sourceToViewCoord(endPoint.x * definitionScale, endPoint.y * definitionScale, vEndPoint)

            // The reused v* fields are overwritten on every instruction, so each one must be
            // consumed in this iteration.
            startPoint = vStartPoint
            controlPoint1 = vControlPoint1
            controlPoint2 = vControlPoint2
            endPoint = vEndPoint

            // Only the first segment moves the pen; later segments continue from the previous end
            // point, which equals their start.
            if (moveTo) {
                moveTo = false

                drawPath.moveTo(startPoint.x, startPoint.y)
            }

            drawPath.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, endPoint.x, endPoint.y)
        }
        canvas.drawPath(drawPath, paint)
    }

    /**
     * Fewer than two points gives no segments, so draw produces an empty path.
     */
    private fun generateSmoothPath(points: List<PointF>): List<DrawingInstruction> {
        if (points.size < 2) {
            return emptyList()
        }

        val bezierCurves: MutableList<DrawingInstruction> = mutableListOf()
        // For n points this yields n - 1 segments, e.g. 4 points give 3 curves.
        for (i in 0..points.size - 2) {
            val startPoint: PointF = points[i]
            val endPoint: PointF = points[i + 1]
            // line between start & end
            val startEndLine = endPoint - startPoint
            // points[i - 1] or start if i is first index
            val previousPoint: PointF = if (i == 0) startPoint else points[i - 1]
            // points[i + 2] or end if i is last index
            val nextPoint: PointF = if (i == points.size - 2) endPoint else points[i + 2]
            // line tangent between previous & current
            val startTangent = (endPoint - previousPoint).normalize
            // line tangent between current & next
            val endTangent = (startPoint - nextPoint).normalize

            /**
             * a quarter of the line is the base length of the control points,
             * it allows us to control the way the control points are positioned,
             * if we want an near linear path we place them closer to the end/start point
             * otherwise we place them higher
             */
            val length = startEndLine.length() / 4
            // half of the line is reached at a 90° angle
            val length2 = startEndLine.length() / 2
            // Angles lie in 0..pi; at 0 the control arm is a quarter of the chord, at pi/2 half of
            // it, at pi three quarters.
            val angle1 = abs(angleBetweenVector(startTangent, startEndLine))
            val angle2 = abs(angleBetweenVector(endTangent, -startEndLine))
            /**
             * 1.5707964 = pi / 2 = 90°
             * if angle1 and angle2 are < pi / 2, the control points are getting closer to the
             * middle of the line, there result in curved path
             * if angle1 and angle2 are > pi / 2, the control points are moving apart from the
             * middle of the line, there result in near linear smooth path
             * We use this to detect 90° turns in the path and result in a more rigid curve
             */
            val ctrlPoint1Length: Float = length + (angle1 * (length2 - length) / 1.5707964F)
            val ctrlPoint2Length: Float = length + (angle2 * (length2 - length) / 1.5707964F)
            // controlPoint1 follows the tangent from the previous point; controlPoint2 follows the
            // reversed tangent from the next point, so neighbouring segments share a direction at
            // their joint.
            val controlPoint1 = startPoint + (startTangent * ctrlPoint1Length)
            val controlPoint2 = endPoint + (endTangent * ctrlPoint2Length)

            val bezierCurve = DrawingInstruction(
                    startPoint,
                    controlPoint1,
                    controlPoint2,
                    endPoint
            )
            bezierCurves.add(bezierCurve)
        }

        return bezierCurves
    }

    /**
     * Returns the signed angle from v2 to v1, wrapped into -pi..pi, e.g. 350° minus 10° becomes
     * -20°.
     */
    private fun angleBetweenVector(v1: PointF, v2: PointF): Float {
        val angle1 = atan2(v1.y, v1.x)
        val angle2 = atan2(v2.y, v2.x)

        var diff = angle1 - angle2
        if (diff > Math.PI) {
            diff -= 2 * Math.PI.toFloat()
        } else if (diff < -Math.PI) {
            diff += 2 * Math.PI.toFloat()
        }

        return diff
    }

}
