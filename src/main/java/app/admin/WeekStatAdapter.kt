/*
 * Draws one bar per week, its height scaled against the largest weekly count, with the count as
 * text and a label taken from the week start.
 */
package app.admin

import ru.zenlalia.yasync.R
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class WeekStatAdapter(private val weeks: List<WeekStat>) :
    RecyclerView.Adapter<WeekBarViewHolder>() {

    /**
     * Computed once from the list; an empty list gives 1, and all-zero counts give 0, which the
     * fraction guard handles.
     */
    private val maxCount = weeks.maxOfOrNull { it.count } ?: 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekBarViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_week_bar, parent, false)
        return WeekBarViewHolder(view)
    }

    override fun onBindViewHolder(holder: WeekBarViewHolder, position: Int) {
        val week = weeks[position]
        holder.countView.text = week.count.toString()
        // Shows the third and second dash-separated parts as "third.second"; falls back to the raw value
        val weekFormatted = try {
            week.weekStart.split("-").let { "${it[2]}.${it[1]}" }
        } catch (e: Exception) { week.weekStart }
        holder.weekView.text = weekFormatted

        // For example, a max of 20 and a count of 5 give 0.25, so 72 × 0.25 = 18; a zero count is
        // raised to the 4 minimum so the bar stays visible.
        val fraction = if (maxCount > 0) week.count.toFloat() / maxCount else 0f
        val minPx = 4f
        val maxPx = 72f
        val heightPx = maxOf(maxPx * fraction, minPx)
        val density = holder.itemView.resources.displayMetrics.density
        val params = holder.barView.layoutParams
        // Heights are in dp and scaled by density, e.g. 18 × 2.0 = 36 pixels.
        params.height = (heightPx * density).toInt()
        holder.barView.layoutParams = params
        val color = holder.itemView.context.getColor(R.color.brand_primary)
        holder.barView.setBackgroundColor(color)
    }

    override fun getItemCount(): Int = weeks.size
}
