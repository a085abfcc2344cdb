/*
 * Polls the payment server until a payment started from PaymentActivity reaches a final state, and
 * shows progress on that activity's status text and pay button. Each pass of the loop sends a
 * checkPaymentStatus request for activity.currentPaymentRequestId on the IO dispatcher, using the
 * provider from activity.lazyValue, then updates the UI back on the caller's dispatcher.
 * "succeeded" closes the activity with RESULT_OK, "canceled" re-enables the button, and any other
 * status or an error waits 3 seconds and retries. The activity's paymentChecking flag and the
 * attempts counter decide when polling stops.
 */
package license

import android.app.Activity
import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.zenlalia.yasync.license.PaymentActivity

/**
 * Polls the status of activity.currentPaymentRequestId until the activity clears paymentChecking, the
 * server reports a final status, or 60 attempts pass.
 */
internal class PaymentStatusPoller(private val activity: PaymentActivity) {
    /**
     * Counts pending replies and failed requests alike. It is never reset, so calling invoke again
     * on the same instance continues from the earlier count.
     */
    private var attempts = 0

    suspend operator fun invoke() {
        // The flag is read again before every attempt, so clearing paymentChecking elsewhere stops
        // the loop after the current request and delay finish.
        while (activity.paymentChecking) {
            // With a 3-second pause per attempt, the timeout comes after at least 180 seconds plus
            // the time spent on requests.
            if (attempts >= 60) {
                activity.paymentChecking = false
                activity.statusText.text =
                    "⏰ Время ожидания истекло.\nОплата может быть обработана позднее."
                activity.statusText.setTextColor(activity.hintColor)
                activity.btnPay.isEnabled = true
                activity.btnPay.text = "🔄 Проверить статус"
                // This click does not start polling again. It resets the screen to its starting
                // state and binds the button back to createPayment.
                activity.btnPay.setOnClickListener {
                    activity.paymentChecking = false
                    activity.statusText.text = ""
                    activity.btnPay.text = "💳 Перейти к оплате"
                    activity.btnPay.setBackgroundColor(activity.successColor)
                    activity.btnPay.setOnClickListener { activity.createPayment() }
                }
                return
            }
            try {
                // Missing keys in the reply fall back to an empty status, false and an empty
                // message, so a reply without "status" counts as still pending.
                val result = withContext(Dispatchers.IO) {
                    val provider = activity.lazyValue.value
                    val json = JSONObject()
                    json.put("method", "checkPaymentStatus")
                    json.put("paymentRequestId", activity.currentPaymentRequestId)
                    val resp = provider.sendRequest(json)
                    val obj = JSONObject(resp)
                    PaymentStatusResult(
                        status = obj.optString("status", ""),
                        licenseActivated = obj.optBoolean("licenseActivated", false),
                        message = obj.optString("message", ""),
                    )
                }

                // Only the status string decides the outcome; licenseActivated is parsed but not
                // checked here.
                if (result.status == "succeeded") {
                    activity.paymentChecking = false
                    activity.statusText.text = "✅ ${result.message}"
                    activity.statusText.setTextColor(activity.successColor)
                    Toast.makeText(
                        activity,
                        "✅ Подписка активирована!",
                        Toast.LENGTH_LONG
                    ).show()
                    activity.setResult(Activity.RESULT_OK)
                    // The pause keeps the success text and toast visible before finish() closes
                    // the activity.
                    kotlinx.coroutines.delay(1500)
                    activity.finish()
                    return
                }
                if (result.status == "canceled") {
                    activity.paymentChecking = false
                    activity.statusText.text = "❌ ${result.message}"
                    activity.statusText.setTextColor(activity.accentColor)
                    activity.btnPay.isEnabled = true
                    activity.btnPay.text = "💳 Повторить оплату"
                    return
                }

                // Any status other than the two final ones, such as "pending" or an empty string,
                // reaches this line and uses up one attempt.
                attempts++
                activity.statusText.text = "⏳ Ожидание подтверждения оплаты... ($attempts)"
                kotlinx.coroutines.delay(3000)

            } catch (e: Exception) {
                // A failed request or a reply that is not JSON also uses up an attempt, so a
                // server that keeps failing ends in the timeout branch after 60 tries.
                Log.e("PaymentActivity", "Ошибка проверки статуса", e)
                attempts++
                kotlinx.coroutines.delay(3000)
            }
        }
    }
}
