/*
 * Checks the license from the settings screen: it reads the user email from the activity's license
 * provider, checks activation for that email, refreshes the shown license info and shows a toast
 * with either success or the error message.
 */
package app.settings

import android.widget.Toast
import license.EmailNotFoundException
import ru.zenlalia.yasync.settings.SettingsActivity

class CheckLicenseTask(
    private val activity: SettingsActivity,
) {

    suspend operator fun invoke() {
        try {
            val lm = activity.licenseProvider.value
            val email = lm.getUserEmail() ?: throw EmailNotFoundException("Email не найден")
            lm.checkActivation(email)
            activity.updateLicenseInfo()
            Toast.makeText(activity, "Лицензия проверена", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(activity, "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
            // This runs on every outcome, including failure, so the check button is always
            // re-enabled and gets its label back.
            activity.binding.buttonCheckLicense.isEnabled = true
            activity.binding.buttonCheckLicense.text = "🔄 Проверить лицензию"
        }
    }
}
