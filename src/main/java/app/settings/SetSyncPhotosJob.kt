package app.settings

import ru.zenlalia.yasync.settings.SettingsActivity

/** Запись syncOnWifiOnly в SyncSettings.syncOnWifiOnly. */
suspend fun setSyncOnWifiOnly(activity: SettingsActivity, enabled: Boolean) {
    // Passes the flag to setSyncOnWifiOnly; it does not touch syncPhotos.
    activity.accountState.setSyncOnWifiOnly(enabled)
}
