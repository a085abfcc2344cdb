/*
 * Re-checks activation for one email in a loop until the scope is no longer active. It waits
 * checkIntervalDays days while the given status is active and one hour otherwise, so 7 days gives
 * 604,800,000 ms. The result of checkActivation is not read here.
 */
package license

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PeriodicLicenseCheck(
        private val license: LicenseStatus,
        private val repository: LicenseManager,
        private val email: String
) {
    suspend fun run(scope: CoroutineScope) {
        //  Проверка каждые N дней
        while (scope.isActive) {
            val intervalMs =
                    if (license.isActive) license.checkIntervalDays * 24L * 60 * 60 * 1000
                    else 1 * 60 * 60 * 1000L // 1 час, если лицензия неактивна
            delay(intervalMs)
            repository.checkActivation(email)
        }
    }
}
