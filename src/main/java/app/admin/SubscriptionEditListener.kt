package app.admin

import android.content.DialogInterface
import android.widget.EditText
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

/**
 * Click listener for the edit/create dialog's save button.
 *
 * Saves the subscription (new or update).
 */
class SubscriptionEditListener(
    val balanceField: EditText,
    val requestsField: EditText,
    val discountField: EditText,
    val subscription: TariffData?,
    val nameField: EditText,
    val descriptionField: EditText,
    val priceField: EditText,
    val durationField: EditText,
    val noteField: EditText,
    val extraField: EditText,
    val graceDaysField: EditText,
    val fragment: SubscriptionsFragment,
    val isNew: Boolean
) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        // Blank or non-numeric input becomes null, so these three optional fields are sent as
        // absent instead of zero.
        val balance = balanceField.getText().toString().toIntOrNull()
        val requests = requestsField.getText().toString().toIntOrNull()
        val discount = discountField.getText().toString().toIntOrNull()
        // Price and balance are entered in whole units and stored times 100, e.g. 250 becomes
        // 25000. A duration above zero marks the tariff as trial; an empty duration still stores
        // 30 days but is not trial. An empty last field defaults to 60.
        val tariff = TariffData(
            id = subscription?.id,
            name = nameField.getText().toString().trim(),
            description = descriptionField.getText().toString().trim(),
            priceKopecks = (priceField.getText().toString().toIntOrNull() ?: 0) * 100,
            isSubscription = ((durationField.getText().toString().toIntOrNull()
                ?: 0) > 0),
            periodDays = durationField.getText().toString().toIntOrNull()
                ?: 30,
            features = noteField.getText().toString().trim(),
            maxContacts = extraField.getText().toString().toIntOrNull() ?: 0,
            syncIntervalMinutes = graceDaysField.getText().toString().toIntOrNull() ?: 60,
            discountPriceKopecks = balance?.times(100),
            discountMonths = requests,
            gracePeriodDays = discount
        )
        // Tied to the view lifecycle, so the save is cancelled if the fragment's view is destroyed
        // first.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            SaveTariffJob(isNew, fragment, tariff).invoke()
        }
    }
}
