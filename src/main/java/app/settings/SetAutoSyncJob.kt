/*
 * Passes the auto-sync flag straight to the settings controller; nothing else happens here.
 */
package app.settings

import ru.zenlalia.yasync.settings.SettingsActivity

/** Запись autoSyncEnabled в AppSettings.autoSyncEnabled. */
suspend fun setAutoSync(activity: SettingsActivity, enabled: Boolean) {
    activity.controller.setAutoSyncEnabled(enabled)
}
