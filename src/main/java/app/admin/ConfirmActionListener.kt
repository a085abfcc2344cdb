/*
 * Handles three dialog roles, chosen by kind. RequestClickListener creates kind 1 for confirm and
 * kind 2 for reject. Kind 1 opens a second confirmation dialog whose positive button builds a kind
 * 0 listener, so approval takes two taps. Kind 0 calls approveAndRefresh in a coroutine. Any other
 * kind asks for a reason and hands the input field to RejectRequestListener.
 */
package app.admin

import android.content.DialogInterface
import android.widget.EditText
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

/**
 * Dialog click listener for payment request actions.
 *
 * Kind 0 approves the request, kind 1 asks to confirm the payment,
 * any other kind asks for a rejection reason.
 */
class ConfirmActionListener(
        val fragment: SubscriptionsFragment,
        val request: PaymentRequestData,
        val position: Int,
        val kind: Int
) : DialogInterface.OnClickListener {

    /**
     * The argument order differs from the primary constructor, with position before request, and
     * kind is always fixed at 0 here.
     */
    constructor(fragment: SubscriptionsFragment, position: Int, request: PaymentRequestData) :
            this(fragment, request, position, 0)

    override fun onClick(d: DialogInterface?, which: Int) {
        when (kind) {
            0 ->
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.approveAndRefresh(position, request)
                    }
            1 -> {
                MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle("✅ Подтвердить оплату?")
                        .setMessage(
                                "Пользователь: ${request.email}\nПодписка: ${request.tariffName}\nСумма: ${request.formatPrice()}"
                        )
                        .setPositiveButton("Подтвердить", ConfirmActionListener(fragment, position, request))
                        .setNegativeButton("Отмена", null)
                        .show()
            }
            else -> {
                val input = EditText(fragment.requireContext()).apply {
                    hint = "Причина отклонения"
                    // setPadding takes raw pixels, so the spacing looks different at different
                    // screen densities.
                    setPadding(40, 20, 40, 20)
                }
                MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("❌ Отклонить запрос?")
                    .setMessage("Пользователь: ${request.email}\nПодписка: ${request.tariffName}")
                    .setView(input)
                    .setPositiveButton("Отклонить", RejectRequestListener(input, fragment, position, request))
                    .setNegativeButton("Отмена", null)
                    .show()
            }
        }
    }
}
