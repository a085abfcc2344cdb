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
    val discountPriceField: EditText,
    val discountMonthsField: EditText,
    val gracePeriodField: EditText,
    val subscription: TariffData?,
    val nameField: EditText,
    val descriptionField: EditText,
    val priceField: EditText,
    val periodDaysField: EditText,
    val featuresField: EditText,
    val maxContactsField: EditText,
    val syncIntervalField: EditText,
    val fragment: SubscriptionsFragment,
    val isNew: Boolean
) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        // Blank or non-numeric input becomes null, so these three optional fields are sent as
        // absent instead of zero.
        val discountPrice = discountPriceField.getText().toString().toIntOrNull()
        val discountMonths = discountMonthsField.getText().toString().toIntOrNull()
        val gracePeriod = gracePeriodField.getText().toString().toIntOrNull()
        // Price and discount price are entered in whole units and stored times 100, e.g. 250 becomes
        // 25000. A period above zero marks the tariff as a subscription; an empty period still
        // stores 30 days but is not one. An empty sync interval defaults to 60.
        val tariff = TariffData(
            id = subscription?.id,
            name = nameField.getText().toString().trim(),
            description = descriptionField.getText().toString().trim(),
            priceKopecks = (priceField.getText().toString().toIntOrNull() ?: 0) * 100,
            isSubscription = ((periodDaysField.getText().toString().toIntOrNull()
                ?: 0) > 0),
            periodDays = periodDaysField.getText().toString().toIntOrNull()
                ?: 30,
            features = featuresField.getText().toString().trim(),
            maxContacts = maxContactsField.getText().toString().toIntOrNull() ?: 0,
            syncIntervalMinutes = syncIntervalField.getText().toString().toIntOrNull() ?: 60,
            discountPriceKopecks = discountPrice?.times(100),
            discountMonths = discountMonths,
            gracePeriodDays = gracePeriod
        )
        // Tied to the view lifecycle, so the save is cancelled if the fragment's view is destroyed
        // first.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            SaveTariffJob(isNew, fragment, tariff).invoke()
        }
    }
}
