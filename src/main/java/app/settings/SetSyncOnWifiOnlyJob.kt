/*
 * Passes the Wi-Fi-only flag straight to the settings controller without reading current settings
 * first.
 */
package app.settings

import ru.zenlalia.yasync.settings.SettingsActivity

/** Запись syncOnWifiOnly в AppSettings.syncOnWifiOnly. */
suspend fun setSyncOnWifiOnly(activity: SettingsActivity, enabled: Boolean) {
    activity.controller.setSyncOnWifiOnly(enabled)
}
