/*
 * Fetches tariffs through LoadSubscriptionsJob on the IO dispatcher. Back on the calling context,
 * it either toasts that none exist or lists one text per tariff in a dialog whose taps go to
 * DialogClickHandler with the same list. Failures are logged and toasted, and the subscriptions
 * button is re-enabled in every outcome.
 */
package app.settings

import android.util.Log
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zenlalia.yasync.settings.SettingsActivity

/**
 * Loads and shows the subscription tariffs dialog.
 * Handles IO and updates UI.
 */
suspend fun showSubscriptionsDialog(activity: SettingsActivity) {
        try {
            val tariffs = withContext(Dispatchers.IO) {
                LoadSubscriptionsJob(activity)
            }
            if (tariffs.isEmpty()) {
                Toast.makeText(activity, "Подписки пока не настроены на сервере", Toast.LENGTH_LONG).show()
            } else {
                // Option i is built from tariffs[i], so tapped positions match the list given to
                // the handler. The period is added only for non-subscriptions, and a limit of zero
                // or below adds no contact line.
                val options = tariffs.map {
                    val sb = StringBuilder()
                    sb.append("${it.name} — ${it.price}")
                    if (!it.isSubscription) sb.append(" / ${it.periodDays} дн.")
                    val limit = it.maxContacts
                    if (limit > 0) sb.append("\n📇 До $limit контактов")
                    if (!it.features().isEmpty()) sb.append("\n✨ ${it.features().joinToString(", ")}")
                    sb.toString()
                }.toTypedArray()
                MaterialAlertDialogBuilder(activity).apply {
                    setTitle("💳 Доступные подписки")
                    setItems(options, DialogClickHandler(tariffs, activity))
                    setNegativeButton("Закрыть", null)
                }.show()
            }
        } catch (e: Exception) {
            Log.e("SettingsActivity", "Ошибка загрузки подписок", e)
            Toast.makeText(activity, "⚠ Ошибка загрузки: ${e.message}", Toast.LENGTH_LONG).show()
        } finally {
            activity.binding.subscriptionsButton.isEnabled = true
        }
}
