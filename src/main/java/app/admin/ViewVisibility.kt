package app.admin

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * GONE, unlike INVISIBLE, also frees the view's space in the layout.
 */
fun View.gone() {
    visibility = View.GONE
}
