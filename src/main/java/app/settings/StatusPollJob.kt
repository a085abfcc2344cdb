package app.settings

import app.sync.BackupStatusStore
import ru.zenlalia.yasync.settings.SettingsActivity

/**
 * Suspend function that polls the sync worker status every 3 seconds and
 * updates the sync status TextView until the status is no longer "running"
 * (or after a safety limit of 40 iterations).
 *
 * @param activity Reference to the SettingsActivity for UI updates
 */
internal suspend fun pollBackupStatus(activity: SettingsActivity) {
    val statusSource = BackupStatusStore(activity)
    var count = 0
    val maxCount = 40 // 120 seconds

    while (count < maxCount) {
        // The first read happens only after a 3-second wait, so 40 passes give at most about 120
        // seconds.
        kotlinx.coroutines.delay(3000)
        val prefs = statusSource.preferences()
        // A missing status reads as "never" and ends the loop.
        val state = prefs.getString("status", "never") ?: "never"
        // Text is updated before the state check, so the final non-running status is still shown.
        activity.binding.syncStatusText.text = statusSource.statusText()
        if (state != "running") {
            return
        }
        count++
    }
}
