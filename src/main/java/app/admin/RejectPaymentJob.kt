/*
 * Sends a rejection for one payment request, with the admin's comment, through the fragment's
 * admin API. It reports whether the server answered with the text true.
 */
package app.admin

import org.json.JSONObject

internal class RejectPaymentJob(
    private val fragment: SubscriptionsFragment,
    private val request: PaymentRequestData,
    private val comment: String,
) {
    suspend operator fun invoke(): Boolean {
        val api = fragment.getApi()
        val params = JSONObject().apply {
            put("requestId", request.id)
            put("adminEmail", "admin")
            put("comment", comment)
        }
        val result = api.callAdminApi("adminRejectPayment", params)
        return result.trim().toString() == "true"
    }
}
