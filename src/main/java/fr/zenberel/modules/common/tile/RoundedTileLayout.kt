/*
 * Clips a ConstraintLayout's children to a rectangle whose four corners each have their own
 * radius. Both applyRoundedCorners and onSizeChanged rebuild a cached Path from the current radii
 * and size. dispatchDraw clips the canvas to that path before the children are drawn, and a null
 * path means no clipping.
 */
package fr.zenberel.modules.common.tile

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

class RoundedTileLayout: ConstraintLayout {
    private var topLeftRadius: Float = 0f
    private var topRightRadius: Float = 0f
    private var bottomLeftRadius: Float = 0f
    private var bottomRightRadius: Float = 0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Null when the view has no size yet or all four radii are zero, and dispatchDraw then draws
     * without clipping.
     */
    private var path: Path? = null

    fun applyRoundedCorners(topLeftRadius: Int, topRightRadius: Int, bottomLeftRadius: Int, bottomRightRadius: Int) {
        this.topLeftRadius = topLeftRadius.toFloat()
        this.topRightRadius = topRightRadius.toFloat()
        this.bottomLeftRadius = bottomLeftRadius.toFloat()
        this.bottomRightRadius = bottomRightRadius.toFloat()

        // Uses the current size, which is 0 before the first layout, so the path stays null until
        // onSizeChanged rebuilds it with real dimensions.
        resetPath(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetPath(w, h)
    }

    private fun resetPath(newWidth: Int, newHeight: Int) {
        if(newWidth == 0 || newHeight == 0) {
            this.path = null
            return
        }
        if (topLeftRadius == 0f && topRightRadius == 0f && bottomLeftRadius == 0f && bottomRightRadius == 0f) {
            this.path = null
            return
        }

        val path = Path()
        // The radii array holds x,y pairs clockwise from top-left, so bottom-right comes before
        // bottom-left; for example applyRoundedCorners(8, 8, 0, 0) rounds only the two top
        // corners.
        path.addRoundRect(
            RectF(0f, 0f, newWidth.toFloat(), newHeight.toFloat()),
            floatArrayOf(
                topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius,
            ),
            Path.Direction.CW
        )
        this.path = path

    }

    /**
     * The clip only affects what super.dispatchDraw draws, which is the children, because the
     * view's own background is drawn before dispatchDraw.
     */
    override fun dispatchDraw(canvas: Canvas) {
        path?.let { path ->
            if(canvas != null) {
                canvas.clipPath(path)
            }
        }

        super.dispatchDraw(canvas)
    }
}
