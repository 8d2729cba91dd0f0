/*
 * Adds vector arithmetic operators to PointF, each returning a new point. Normalization divides by
 * the length, so a zero-length point gives NaN components.
 */
package fr.zenberel.modules.common.extensions

import android.graphics.PointF

operator fun PointF.minus(other: PointF): PointF {
    return PointF(x - other.x, y - other.y)
}

operator fun PointF.plus(other: PointF): PointF {
    return PointF(x + other.x, y + other.y)
}

operator fun PointF.times(value: Float): PointF {
    return PointF(x * value, y * value)
}

operator fun PointF.unaryMinus(): PointF {
    return PointF(-x, -y)
}

operator fun PointF.div(value: Float): PointF {
    return PointF(x / value, y / value)
}

val PointF.normalize: PointF
    get() {
        return this / length()
    }
