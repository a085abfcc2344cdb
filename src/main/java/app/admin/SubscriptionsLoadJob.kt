/*
 * Loads tariffs for the subscriptions screen. The provider is injected lazily from Koin, then
 * resolved and queried on the IO dispatcher. The result is stored in the fragment's items before
 * either the list or an empty-state hint is shown. Any failure shows its message instead, and the
 * progress bar is always hidden.
 */
package app.admin

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import license.ServerLicenseProvider
import license.Tariff
import org.koin.android.ext.android.inject

internal class SubscriptionsLoadJob(
    private val fragment: SubscriptionsFragment,
    private val progressBar: ProgressBar,
    private val statusText: TextView,
) {
    suspend operator fun invoke() {
        try {
            // SYNCHRONIZED because the Lazy is first read on an IO thread inside
            // SubscriptionsFetchJob, not on the thread that created it.
            val repoLazy = fragment.inject<ServerLicenseProvider>(
                mode = LazyThreadSafetyMode.SYNCHRONIZED,
            )
            val tariffs: List<Tariff> = withContext(Dispatchers.IO) {
                SubscriptionsFetchJob(
                    repoLazy = repoLazy,
                ).invoke()
            }

            fragment.items = ArrayList(tariffs)

            if (fragment.items.isEmpty()) {
                statusText.visibility = View.VISIBLE
                statusText.text = "Подписки ещё не созданы. Нажмите + для создания"
                fragment.recyclerView?.visibility = View.GONE
            } else {
                statusText.visibility = View.GONE
                fragment.recyclerView?.visibility = View.VISIBLE
                fragment.recyclerView?.adapter = AdminListAdapter(
                    fragment,
                    fragment.items,
                    1,
                )
            }
        } catch (e: Exception) {
            // A Koin resolution failure also lands here, because the Lazy is only read inside the
            // try.
            statusText.visibility  = View.VISIBLE
            statusText.text            = "⚠️ ${e.message}"
            fragment.recyclerView?.visibility = View.GONE
        } finally {
            progressBar.visibility = View.GONE
        }
    }
}
