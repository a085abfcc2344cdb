package app.settings

import ru.zenlalia.yasync.settings.SettingsActivity

/** Запись autoSyncEnabled в SyncSettings.autoSyncEnabled. */
suspend fun SetEncryptMetadataJob(activity: SettingsActivity, enabled: Boolean) {
    // Passes the flag to setAutoSyncEnabled; this writes nothing to encryptMetadata.
    activity.accountState.setAutoSyncEnabled(enabled)
}
