/*
 * Draws a slope's name and level border as a label on the map. The constructor inflates a layout,
 * sets the name in black and the level's border image, measures and lays it out at its natural
 * size, and renders it once into a bitmap. Each draw call then only maps the stored position into
 * view coordinates and stretches that bitmap to the requested height, rotated about its anchor
 * point.
 */
package fr.zenberel.components.runwaymap.ui.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import fr.zenberel.components.runwaymap.R
import fr.zenberel.components.runwaymap.core.model.SlopeLevel
import fr.zenberel.components.runwaymap.ui.TileView

class SlopeLabelPainter(
        context: Context,
        val position: PointF,
        val orientation: Float,
        val name: String,
        val level: SlopeLevel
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
        val markerView = layoutInflater.inflate(R.layout.lp_runway_slope_label, null)
        val nameView = markerView.findViewById<AppCompatTextView>(R.id.name)
        val levelView = markerView.findViewById<AppCompatImageView>(R.id.level)
        nameView.text = name
        // The text colour is set to black here, whatever the layout declares.
        nameView.setTextColor(Color.BLACK)
        levelView.setImageResource(level.borderRes)

        // Unspecified specs let the view take its natural size; layout must follow so that draw
        // renders the children in place.
        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        markerView.layout(0, 0, markerView.measuredWidth, markerView.measuredHeight)

        // The bitmap takes the measured size, which fixes the label's aspect ratio for every later
        // draw.
        labelBitmap = Bitmap.createBitmap(markerView.measuredWidth, markerView.measuredHeight, Bitmap.Config.ARGB_8888)
        val bitmapCanvas = Canvas(labelBitmap)
        markerView.setLayerPaint(viewPaint)
        markerView.draw(bitmapCanvas)
    }

    override fun draw(canvas: Canvas, tileView: TileView, definitionScale: Float, size: Float) {
        // position is multiplied by sWidth and sHeight, so it is a fraction of them: y 0.25 with
        // sHeight 4000 gives 1000.
        val posX = position.x * tileView.sWidth
        val posY = position.y * tileView.sHeight
        tileView.sourceToViewCoord(posX, posY, drawLabelPoint)
        // Keeps the bitmap's aspect ratio at height size: a 300x60 bitmap with size 30 gets width
        // 150.
        val bitmapWidth = labelBitmap.width * size / labelBitmap.height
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
