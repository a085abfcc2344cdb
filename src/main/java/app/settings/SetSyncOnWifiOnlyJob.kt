package app.settings

import ru.zenlalia.yasync.settings.SettingsActivity

/** Запись backupEnabled в SyncSettings.autoBackupEnabled. */
suspend fun setAutoBackup(activity: SettingsActivity, enabled: Boolean) {
    // Passes the flag to setBackupEnabled; it does not touch syncOnWifiOnly.
    activity.accountState.setBackupEnabled(enabled)
}
