/*
 * Asks the server to create a payment for the given email and tariff, then opens the returned
 * confirmation page in a browser or re-enables the pay button. The request and JSON parsing run on
 * the IO dispatcher, and the view updates run afterwards in the caller's context. Any exception
 * from either step lands in the catch branch, which shows its message.
 */
package license

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import ru.zenlalia.yasync.license.PaymentActivity

internal suspend fun PaymentActivity.openPaymentPage(email: String, tariffId: Int) {
    try {
        val result = withContext(Dispatchers.IO) {
            val body = JSONObject().apply {
                put("method", "createYookassaPayment")
                put("email", email)
                put("tariffId", tariffId)
            }
            val responseJson = licenseProvider.sendRequest(body)
            val json = JSONObject(responseJson)
            // Missing fields fall back to 0 or an empty string rather than throwing, so a response
            // without confirmationUrl reaches the else branch below instead of the catch.
            val paymentRequestId = json.optInt("paymentRequestId", 0)
            val yookassaPaymentId = json.optString("yookassaPaymentId", "")
            val confirmationUrl = json.optString("confirmationUrl", "")
            PaymentRequestResult(
                paymentRequestId = paymentRequestId,
                yookassaPaymentId = yookassaPaymentId,
                confirmationUrl = confirmationUrl,
                status = json.optString("status", ""),
                message = json.optString("message", "")
            )
        }

        val reqId = result.paymentRequestId
        val url = result.confirmationUrl
        // Stored even when it is 0, that is, when the response had no id.
        currentPaymentRequestId = reqId

        if (url.isNotEmpty()) {
            statusText.text = "🌐 Открываем страницу оплаты..."
            statusText.setTextColor(cyanColor)
            btnPay.text = "🔄 Ожидание оплаты..."

            // Set before startActivity, so the flag is already true when the browser opens.
            pendingCheck = true
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            statusText.text = "⚠ Не удалось получить ссылку на оплату"
            statusText.setTextColor(accentColor)
            btnPay.isEnabled = true
            btnPay.text = "💳 Перейти к оплате"
        }
    } catch (e: Exception) {
        Log.e("PaymentActivity", "Ошибка создания платежа", e)
        statusText.text = "⚠ ${e.message}"
        statusText.setTextColor(accentColor)
        btnPay.isEnabled = true
        btnPay.text = "💳 Перейти к оплате"
        Toast.makeText(this, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
