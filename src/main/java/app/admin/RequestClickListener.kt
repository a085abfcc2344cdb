/*
 * Handles list and button clicks, with kind choosing how target and payload are cast. Kind 0
 * expects a SubscriptionsFragment and a PaymentRequestData and opens an approve or reject dialog.
 * Any other kind expects a PaymentActivity and a String, updates the pay UI and starts
 * openPaymentPage. A mismatched target or payload type throws ClassCastException.
 */
package app.admin

import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import ru.zenlalia.yasync.license.PaymentActivity
import license.openPaymentPage

/**
 * Click listener for payment request items in the admin list.
 *
 * Tapping a payment request shows a dialog offering approve or
 * reject actions. Any other kind starts creating a payment in
 * PaymentActivity.
 */
class RequestClickListener(
        val position: Int,
        val kind: Int,
        val target: Any,
        val payload: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val fragment = target as SubscriptionsFragment
                val request = payload as PaymentRequestData
                // createdAt.take(10) keeps at most its first ten characters, and a shorter value
                // is shown whole.
                MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle("Запрос: ${request.email}")
                        .setMessage(
                                "Подписка: ${request.tariffName}\nСумма: ${request.formatPrice()}\nДата: ${request.createdAt.take(10)}"
                        )
                        .setPositiveButton("✅ Подтвердить", ConfirmActionListener(fragment, request, position, 1))
                        .setNegativeButton("❌ Отклонить", ConfirmActionListener(fragment, request, position, 2))
                        .setNeutralButton("Закрыть", null)
                        .show()
            }
            else -> {
                val activity = target as PaymentActivity
                // The button is disabled and relabelled before the coroutine starts, so further
                // taps do nothing while the payment is being created.
                activity.btnPay.isEnabled = false
                activity.btnPay.text = "⏳ Создание платежа..."
                activity.statusText.text = "Связываемся с ЮKassa..."
                activity.statusText.setTextColor(activity.textColor)

                // position goes to openPaymentPage unchanged as its second argument.
                val payloadText = payload as String
                activity.scope.launch {
                    activity.openPaymentPage(payloadText, position)
                }
            }
        }
    }
}
