package app.settings

import ru.zenlalia.yasync.settings.SettingsActivity

/** Запись флага в DataStore настроек. */
suspend fun setSyncPhotos(activity: SettingsActivity, enabled: Boolean) {
    // Hands the flag straight to the sync-photos setting.
    activity.controller.setSyncPhotos(enabled)
}
