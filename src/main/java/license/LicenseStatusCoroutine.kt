/*
 * Runs the email lookup and activation check on the IO dispatcher, then calls onLicenseActive or
 * shows the status message on the button, with a fixed fallback text when the message is empty.
 * Any Exception is shown on the button, and the button is re-enabled either way.
 */
package license

import android.widget.Button
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zenlalia.yasync.license.LicenseActivity

// Проверка статуса лицензии
class LicenseStatusCoroutine(
    private val activity: LicenseActivity,
    private val button: Button
) {
    suspend fun run() {
        try {
            val status = try {
                withContext(Dispatchers.IO) {
                    EmailLookupCoroutine(activity).run()
                }
            } catch (e: Exception) {
                button.text = "❌ Ошибка: ${e.message}"
                button.isEnabled = true
                return
            }

            if (status.isActive) {
                activity.onLicenseActive()
            } else {
                val message = status.message.ifEmpty { "Лицензия неактивна" }
                button.text = "❌ $message"
            }
        } catch (e: Exception) {
            button.text = "❌ Ошибка: ${e.message}"
        }
        button.isEnabled = true
    }
}
