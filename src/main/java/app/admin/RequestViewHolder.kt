/*
 * Holds the icon, title and details TextViews of an inflated row. They are looked up once, so the
 * layout must contain all three ids.
 */
package app.admin

import ru.zenlalia.yasync.R
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class RequestViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val iconView: TextView = v.findViewById(R.id.tvSubscriptionIcon)
    val titleView: TextView = v.findViewById(R.id.tvSubscriptionTitle)
    val detailsView: TextView = v.findViewById(R.id.tvSubscriptionDetails)
}
