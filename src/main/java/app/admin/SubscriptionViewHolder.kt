/*
 * Caches the title, details and icon TextViews of a subscription_item row, which AdminListAdapter
 * fills for tariff lists.
 */
package app.admin

import ru.zenlalia.yasync.R
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SubscriptionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val titleView: TextView = v.findViewById(R.id.tvSubscriptionTitle)
    val detailsView: TextView = v.findViewById(R.id.tvSubscriptionDetails)
    val iconView: TextView = v.findViewById(R.id.tvSubscriptionIcon)
}
