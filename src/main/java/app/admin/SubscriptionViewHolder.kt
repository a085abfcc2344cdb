package app.admin

import ru.zenlalia.yasync.R
import android.view.View
import android.widget.TextView
import app.scroll.ItemHolder

/**
 * View ids must exist in subscription_item, or findViewById returns null and the non-null TextView
 * fields fail at construction.
 */
class SubscriptionViewHolder(v: View) : ItemHolder(v) {
    val titleView: TextView = v.findViewById(R.id.tvSubscriptionTitle)
    val detailsView: TextView = v.findViewById(R.id.tvSubscriptionDetails)
    val iconView: TextView = v.findViewById(R.id.tvSubscriptionIcon)
}
