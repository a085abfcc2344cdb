/*
 * Schedules background sync from the current settings. It takes the first value of settingsFlow
 * and passes on its auto-sync, interval and Wi-Fi flags, with charging always false.
 */
package app.startup

import android.util.Log
import app.settings.SettingsController
import kotlinx.coroutines.flow.first

internal class SyncWorkerStartJob(
    private val repoLazy: Lazy<SettingsController>,
) {
    suspend operator fun invoke() {
        try {
            val repo = repoLazy.value
            val settings = repo.settingsFlow.first()
            repo.scheduleSync(
                settings.autoSyncEnabled,
                settings.syncIntervalMinutes,
                settings.syncOnWifiOnly,
                syncOnCharging = false
            )
        } catch (e: Exception) {
            // Failures, including errors reading settings, are only logged, so the exception never
            // reaches the caller.
            Log.e("App",
                "Ошибка планирования SyncWorker при старте", e)
        }
    }
}
