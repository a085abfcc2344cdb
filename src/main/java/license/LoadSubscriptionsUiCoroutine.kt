/*
 * Fetches the tariff list on the IO dispatcher and fills the container with one clickable card per
 * tariff, each card built by the activity. Every card gets a SubscriptionClickListener holding the
 * same Ref, so the last card tapped is the tariff stored there and shown in the title and details
 * views. The progress bar is hidden after a successful fetch and after a failure. An empty list or
 * an error adds a single centered text view instead of cards.
 */
package license

import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zenlalia.yasync.license.LicenseActivity

class LoadSubscriptionsUiCoroutine(
        private val progressBar: ProgressBar,
        private val container: LinearLayout,
        private val activity: LicenseActivity,
        private val itemSize: Float,
        private val state: Ref.ObjectRef<Tariff?>,
        private val titleView: TextView,
        private val detailsView: TextView,
        private val detailsContainer: LinearLayout
) {
    suspend fun run() {
        try {
            // Only the fetch runs off the caller's thread; the view changes below run on the
            // caller's context after withContext returns.
            val subscriptions = withContext(Dispatchers.IO) { SubscriptionsCoroutine().run() }

            progressBar.visibility = View.GONE
            Log.d("LicenseActivity", "Загружено ${subscriptions.size} подписок")

            // An empty list returns here, so no cards are added and the details views are left
            // untouched.
            if (subscriptions.isEmpty()) {
                val emptyText =
                        TextView(activity).apply {
                            text = "Подписки пока не настроены"
                            textSize = 14f
                            setTextColor(activity.getPrimaryColor())
                            gravity = Gravity.CENTER
                        }
                container.addView(emptyText)
                return
            }

            for (sub in subscriptions) {
                container.addView(
                        activity
                                .createSubscriptionCard(sub, itemSize)
                                .apply {
                                    isClickable = true
                                    isFocusable = true
                                    setOnClickListener(
                                            SubscriptionClickListener(
                                                    state,
                                                    sub,
                                                    titleView,
                                                    detailsView,
                                                    detailsContainer
                                            )
                                    )
                                }
                )
            }
        } catch (e: Exception) {
            // An Exception from the fetch or from building a card lands here; cards added before
            // the failure stay in the container, and the error text is appended after them.
            progressBar.visibility = View.GONE
            Log.e("LicenseActivity", "Ошибка загрузки подписок", e)
            val errorText =
                    android.widget.TextView(activity).apply {
                        text = "⚠ Ошибка загрузки: ${e.message}"
                        textSize = 14f
                        setTextColor(activity.getMutedTextColor())
                        gravity = Gravity.CENTER
                    }
            container.addView(errorText)
        }
    }
}
