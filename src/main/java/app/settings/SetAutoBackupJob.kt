package app.settings

import ru.zenlalia.yasync.settings.SettingsActivity

/** Запись backupEnabled в AppSettings.autoBackupEnabled. */
suspend fun setAutoBackup(activity: SettingsActivity, enabled: Boolean) {
    // A thin suspend wrapper, so it must be called from a coroutine.
    activity.controller.setBackupEnabled(enabled)
}
