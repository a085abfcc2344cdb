/*
 * Binds admin rows into a RecyclerView: payment requests go into the platform two-line layout and
 * tariffs into subscription_item. The list is untyped, so each row is cast when it is bound. Every
 * row gets a click listener that carries the fragment and that row's data.
 */
package app.admin

import ru.zenlalia.yasync.R
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import app.handlers.PayloadClickListener
import androidx.recyclerview.widget.RecyclerView

/**
 * One adapter serves two lists chosen by listType: 0 holds PaymentRequestData rows, any other
 * value holds TariffData rows.
 */
class AdminListAdapter(
    private val fragment: SubscriptionsFragment,
    private val items: ArrayList<*>,
    private val listType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return when (listType) {
            0 -> items.size
            else -> items.size
        }
    }

    /**
     * The holder class must match the cast in onBindViewHolder for the same listType, or binding
     * throws ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (listType) {
        0 -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_2, parent, false)
            TitleViewHolder(view)
        }
        else -> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.subscription_item, parent, false)
            SubscriptionViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (listType) {
            0 -> {
                val h = holder as TitleViewHolder
                // A list whose elements are not PaymentRequestData fails here with
                // ClassCastException.
                val r = items[position] as PaymentRequestData
                h.titleView.text = "📧 ${r.email} → ${r.tariffName}"
                h.titleView.setTextColor(Color.parseColor("#EAEAEA"))
                // take(10) keeps at most the first ten characters of createdAt, and a shorter
                // string is shown whole.
                h.subtitleView.text = "💰 ${r.formatPrice()}  •  📅 ${r.createdAt.take(10)}"
                h.subtitleView.setTextColor(Color.parseColor("#9E9E9E"))
                // The position is captured at bind time and can go stale once rows are removed,
                // which is why approveAndRefresh looks the request up by value.
                h.itemView.setOnClickListener(RequestClickListener(position, 0, fragment, r))
            }
            else -> {
                val h = holder as SubscriptionViewHolder
                val t = items[position] as TariffData
                // Only a price of exactly zero gets the free icon.
                h.iconView.text = if (t.priceKopecks == 0) "🆓" else "💰"
                h.titleView.text = t.name
                // Integer division drops the kopecks, so 12999 shows as 129₽.
                val price = "${t.priceKopecks / 100}₽"
                // This part appears only when discountPriceKopecks is non-null, and a null
                // discountMonths prints 0. For example, 9900 and 3 give " | 🏷️99₽ × 3мес".
                val discount = t.discountPriceKopecks?.let { " | 🏷️${it / 100}₽ × ${t.discountMonths ?: 0}мес" } ?: ""
                val grace = t.gracePeriodDays?.let { " | ⏳${it}дн" } ?: ""
                // For example, "299₽ / 30дн | ⏳7дн" when only a grace period is set.
                h.detailsView.text = "$price / ${t.periodDays}дн$discount$grace"
                h.itemView.setOnClickListener(PayloadClickListener(3, fragment, t))
            }
        }
    }
}
