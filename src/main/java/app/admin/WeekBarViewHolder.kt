/*
 * Holds the count, bar and label views of one week row.
 */
package app.admin

import ru.zenlalia.yasync.R
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Views are looked up once here; an ID missing from the row layout fails at construction.
 */
class WeekBarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val countView: TextView = view.findViewById(R.id.tv_week_count)
    val barView: View = view.findViewById(R.id.bar_fill)
    val weekView: TextView = view.findViewById(R.id.tv_week_label)
}
