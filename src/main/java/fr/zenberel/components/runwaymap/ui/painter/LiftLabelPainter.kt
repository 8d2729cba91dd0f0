/*
 * Draws a lift's name and type icon as a label on the map. The constructor inflates a layout,
 * fills in the name and icon, measures and lays it out at its natural size, and renders it once
 * into a bitmap. Each draw call then only maps the stored position into view coordinates and
 * stretches that bitmap to the requested height, rotated about its anchor point.
 */
package fr.zenberel.components.runwaymap.ui.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import fr.zenberel.components.runwaymap.R
import fr.zenberel.components.runwaymap.core.model.LiftType
import fr.zenberel.components.runwaymap.ui.TileView

class LiftLabelPainter(
        context: Context,
        val position: PointF,
        val orientation: Float,
        val name: String,
        val type: LiftType
) : AbstractPainter() {


    private val viewPaint: Paint = Paint()
    private val bitmapPaint: Paint = Paint()
    private val labelBitmap: Bitmap

    // step optimization
    private val drawLabelPoint = PointF()
    private val labelBounds = Rect()

    init {
        viewPaint.isAntiAlias = true
        bitmapPaint.isFilterBitmap = true

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val markerView = layoutInflater.inflate(R.layout.lp_runway_lift_label, null)
        val nameView = markerView.findViewById<AppCompatTextView>(R.id.name)
        val typeView = markerView.findViewById<AppCompatImageView>(R.id.type)
        nameView.text = name
        typeView.setImageResource(type.iconRes)

        // Unspecified specs let the view take its natural size; layout must follow so that draw
        // renders the children in place.
        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        markerView.layout(0, 0, markerView.measuredWidth, markerView.measuredHeight)

        labelBitmap = Bitmap.createBitmap(markerView.measuredWidth, markerView.measuredHeight, Bitmap.Config.ARGB_8888)
        val bitmapCanvas = Canvas(labelBitmap)
        markerView.setLayerPaint(viewPaint)
        markerView.draw(bitmapCanvas)
    }

    override fun draw(canvas: Canvas, tileView: TileView, definitionScale: Float, size: Float) {
        // position is multiplied by sWidth and sHeight, so it is a fraction of them: x 0.5 with
        // sWidth 2000 gives 1000.
        val posX = position.x * tileView.sWidth
        val posY = position.y * tileView.sHeight
        tileView.sourceToViewCoord(posX, posY, drawLabelPoint)
        // Keeps the bitmap's aspect ratio at height size: a 200x50 bitmap with size 20 gets width
        // 80.
        val bitmapWidth = labelBitmap.width * size / labelBitmap.height
        // The anchor point is the label's left edge, centred vertically.
        labelBounds.left = drawLabelPoint.x.toInt()
        labelBounds.top = (drawLabelPoint.y - size / 2).toInt()
        labelBounds.right = (drawLabelPoint.x + bitmapWidth).toInt()
        labelBounds.bottom = (drawLabelPoint.y + size / 2).toInt()
        // The rotation is undone after drawing so the canvas is left unrotated for whatever draws
        // next.
        canvas.rotate(orientation, drawLabelPoint.x, drawLabelPoint.y)
        canvas.drawBitmap(labelBitmap, null, labelBounds, bitmapPaint)
        canvas.rotate(-orientation, drawLabelPoint.x, drawLabelPoint.y)
    }

}
