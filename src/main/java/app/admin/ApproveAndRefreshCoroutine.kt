/*
 * Approves one payment request over the admin API on the IO dispatcher. On success it removes the
 * request from pendingItems, updates the adapter and shows a toast, and it reloads requests from
 * the server when the list becomes empty. Other errors become a toast.
 */
package app.admin

import android.widget.Toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * fun — Одобрение оплаты + обновление списка
 */
suspend fun SubscriptionsFragment.approveAndRefresh(position: Int, request: PaymentRequestData) {
    try {
        val ok = withContext(Dispatchers.IO) {
            val api = getApi()
            // Success means only a reply that trims to exactly "true". Any other reply leaves the
            // list unchanged with no message.
            api.callAdminApi("adminApprovePayment", JSONObject().apply {
                put("requestId", request.id)
                put("adminEmail", "admin")
            }).trim() == "true"
        }

        if (ok) {
            // the bound position may be stale after earlier removals
            val index = pendingItems.indexOf(request)
            if (index >= 0) {
                pendingItems.removeAt(index)
                // pendingItems is the same list the adapter holds, so the notification uses the
                // index that was just removed.
                recyclerView?.adapter?.notifyItemRemoved(index)
            }
            Toast.makeText(requireContext(), "✅ Оплата подтверждена, лицензия активирована", Toast.LENGTH_SHORT).show()
            if (pendingItems.isEmpty()) {
                loadPaymentRequests(requireView())
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops instead of showing an error toast.
        throw e
    } catch (e: Exception) {
        Toast.makeText(requireContext(), "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
