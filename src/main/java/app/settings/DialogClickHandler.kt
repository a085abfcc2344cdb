/*
 * Turns a tap on a settings dialog list item into an action chosen by the public constructor that
 * built the handler. List mode passes the index and the list to the activity in a coroutine and
 * closes the dialog. Tariff mode reads the item as a Tariff, needs an account email from the
 * license manager, and opens the payment screen with the tariff fields and the email as extras.
 */
package app.settings

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.admin.KoinServiceGetter
import kotlinx.coroutines.launch
import license.LicenseManager
import license.Tariff
import ru.zenlalia.yasync.license.PaymentActivity
import ru.zenlalia.yasync.settings.SettingsActivity

/** Обработчик клика по пункту списка в диалогах настроек */
class DialogClickHandler private constructor(
    private val mode: Int,
    private val items: List<*>,
    private val activity: SettingsActivity
) : DialogInterface.OnClickListener {

    /** Выбор тарифа из списка */
    constructor(items: List<*>, activity: SettingsActivity) : this(1, items, activity)

    /**
     * Argument order selects the mode: activity first gives list mode 0, and items first gives
     * tariff mode 1.
     */
    constructor(activity: SettingsActivity, items: List<*>) : this(0, items, activity)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                activity.lifecycleScope.launch {
                    activity.onListItemChosen(which, items)
                }
                // Runs without waiting for the launched coroutine to finish.
                dialog.dismiss()
            }
            else -> {
                val selectedTariff = items[which] as Tariff
                // The lazy is read as soon as it is created, so the getter runs again on every
                // click.
                val licenseManager =
                    lazy(LazyThreadSafetyMode.SYNCHRONIZED, KoinServiceGetter(activity, 2)).value as LicenseManager
                val email = licenseManager.getUserEmail()
                // A null or empty email shows a warning and returns. This branch never dismisses
                // the dialog.
                if (email.isNullOrEmpty()) {
                    Toast.makeText(activity, "⚠ Войдите в аккаунт Яндекс для оплаты подписки", Toast.LENGTH_LONG).show()
                    return
                }
                val intent = Intent(activity, PaymentActivity::class.java).apply {
                    putExtra("extra_tariff_id", selectedTariff.id)
                    putExtra("extra_tariff_name", selectedTariff.name)
                    putExtra("extra_tariff_price", selectedTariff.price)
                    putExtra("extra_tariff_period", selectedTariff.periodDays)
                    putExtra("extra_user_email", email)
                }
                activity.startActivity(intent)
            }
        }
    }
}
