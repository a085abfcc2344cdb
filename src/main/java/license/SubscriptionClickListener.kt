/*
 * Handles a tap on a tariff card by storing the tariff in the shared Ref and writing its name and
 * price to the title view. It then joins the period, contact-limit and feature parts into the
 * details view and shows the details container.
 */
package license

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class SubscriptionClickListener(
        private val state: Ref.ObjectRef<Tariff?>,
        private val subscription: Tariff,
        private val titleView: TextView,
        private val detailsView: TextView,
        private val container: LinearLayout
) : View.OnClickListener {
    override fun onClick(v: android.view.View) {
        state.element = subscription
        titleView.text = "✅ Выбрано: ${subscription.name} — ${subscription.price}"
        // The contact part is always added, so the details text is never empty; period and
        // features appear only when positive or non-empty.
        val details = mutableListOf<String>()
        // For example, periodDays 30 and maxContacts 0 give "📅 30 дней  •  👥 Без
        // ограничений".
        if (subscription.periodDays > 0) details.add("📅 ${subscription.periodDays} дней")
        details.add(
                if (subscription.maxContacts > 0) "👥 до ${subscription.maxContacts} контактов"
                else "👥 Без ограничений"
        )
        if (subscription.features().isNotEmpty())
                details.add("⚙ ${subscription.features().joinToString(", ")}")
        detailsView.text = details.joinToString("  •  ")
        container.visibility = View.VISIBLE
    }
}
