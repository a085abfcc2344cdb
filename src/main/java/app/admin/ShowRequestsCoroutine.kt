/*
 * Fetches pending payment requests from the admin API on the IO dispatcher and parses the JSON
 * array into PaymentRequestData. Back on the caller's context, it replaces pendingItems and shows
 * either the list or an empty message. The progress bar is hidden on every outcome, and a failure
 * in fetching or parsing shows its message in emptyView.
 */
package app.admin

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * fun — Показ списка запросов
 */
suspend fun SubscriptionsFragment.showRequests(progressBar: ProgressBar, emptyView: TextView) {
    try {
        val requests = withContext(Dispatchers.IO) {
            val api = getApi()
            val result = api.callAdminApi("adminGetPaymentRequests", JSONObject())
            // A reply that is not a JSON array throws here and lands in the catch block.
            val arr = JSONArray(result)

            val list = mutableListOf<PaymentRequestData>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                // Only tariffName falls back, to "?", when it is absent. Every other field uses a
                // get call and throws if it is missing.
                list.add(PaymentRequestData(
                    id = obj.getInt("id"),
                    userId = obj.getInt("userId"),
                    tariffId = obj.getInt("tariffId"),
                    tariffName = obj.optString("tariffName", "?"),
                    email = obj.getString("email"),
                    status = obj.getString("status"),
                    amountKopecks = obj.getInt("amountKopecks"),
                    createdAt = obj.getString("createdAt")
                ))
            }
            list
        }

        // The adapter receives this same instance, so approveAndRefresh removes rows from the list
        // it displays.
        pendingItems = ArrayList(requests)
        progressBar.visibility = View.GONE

        if (pendingItems.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            emptyView.text = "Нет ожидающих запросов оплаты"
            recyclerView?.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            recyclerView?.adapter = AdminListAdapter(this, pendingItems, 0)
        }

    } catch (e: Exception) {
        // On error the recycler's visibility is left unchanged.
        progressBar.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
        emptyView.text = "⚠ Ошибка: ${e.message}"
    }
}
