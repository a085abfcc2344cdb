package app.admin

import android.content.DialogInterface
import android.widget.EditText
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

/**
 * Confirmation listener for rejecting a payment request.
 *
 * Reads the rejection reason from the text input, falling back to a
 * default reason when it is empty, then rejects the payment request.
 */
class RejectRequestListener(
    val reasonField: EditText,
    val fragment: SubscriptionsFragment,
    val position: Int,
    val request: PaymentRequestData
) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        // Only an exactly empty string falls back; whitespace-only text is sent as the reason.
        val reason = reasonField.text.toString().ifEmpty { "Отклонено администратором" }
        // Launched in the view lifecycle scope, so it stops if the fragment's view goes away.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            RejectRequestJob(fragment, position, request, reason)
        }
    }
}
