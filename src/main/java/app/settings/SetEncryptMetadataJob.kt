package app.settings

import ru.zenlalia.yasync.settings.SettingsActivity

/** Запись autoSyncEnabled в SyncSettings.autoSyncEnabled. */
suspend fun setAutoSync(activity: SettingsActivity, enabled: Boolean) {
    // Passes the flag to setAutoSyncEnabled; this writes nothing to encryptMetadata.
    activity.accountState.setAutoSyncEnabled(enabled)
}
