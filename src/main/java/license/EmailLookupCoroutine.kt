/*
 * Reads the user's email from the activity's state repository and returns the activation status
 * for it, throwing EmailNotFoundException when no email is found, so no activation check runs.
 */
package license

import ru.zenlalia.yasync.license.LicenseActivity

// -----------------------------------------------------------------------------
// Вспомогательные корутины
// -----------------------------------------------------------------------------

// Получение email и проверка активации
class EmailLookupCoroutine(
    private val activity: LicenseActivity
) {
    suspend fun run(): LicenseStatus {
        val repository = activity.getState()
        val email = repository.getUserEmail() ?: throw EmailNotFoundException("Email не найден")
        return repository.checkActivation(email)
    }
}
