/*
 * Finds the platform text1 and text2 views once; a layout lacking either throws when the holder is
 * constructed.
 */
package app.admin

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Lightweight holder for title + subtitle pairs. */
class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(android.R.id.text1)
    val subtitleView: TextView = view.findViewById(android.R.id.text2)
}
