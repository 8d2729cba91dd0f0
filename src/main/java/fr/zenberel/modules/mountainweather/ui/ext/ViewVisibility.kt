/*
 * Boolean-driven visibility helpers that switch a view between VISIBLE and GONE, never INVISIBLE.
 */
package fr.zenberel.modules.mountainweather.ui.ext

import android.view.View

fun View.show(show: Boolean = true) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun View.hide(hide: Boolean = true) {
    visibility = if (hide) View.GONE else View.VISIBLE
}
