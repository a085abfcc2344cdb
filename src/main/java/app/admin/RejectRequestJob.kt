package app.admin

import android.widget.Toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the reject call off the main thread, then updates the list and adapter on the caller's
 * dispatcher; the item is found again in pendingItems, since position may be stale by then.
 */
suspend fun RejectRequestJob(sf: SubscriptionsFragment, position: Int, item: PaymentRequestData, reason: String) {
    try {
        val ok = withContext(Dispatchers.IO) { RejectPaymentJob(sf, item, reason).invoke() }
        if (ok) {
            val index = sf.pendingItems.indexOf(item)
            if (index >= 0) {
                sf.pendingItems.removeAt(index)
                val adapter = sf.recyclerView?.adapter
                adapter?.notifyItemRemoved(index)
            }
            Toast.makeText(sf.requireContext(), "❌ Запрос отклонён", Toast.LENGTH_SHORT).show()

            // Перезагрузить данные если список пустой
            if (sf.pendingItems.isEmpty()) {
                // Reloads only when the last pending item is gone, so an empty list is refetched
                // rather than left blank.
                sf.loadPaymentRequests(sf.requireView())
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Toast.makeText(sf.requireContext(), "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
