package app.settings

import ru.zenlalia.yasync.settings.SettingsActivity

/** Запись флага в DataStore настроек. */
suspend fun ResetLastSyncJob(activity: SettingsActivity, enabled: Boolean) {
    // Hands the flag straight to resetLastSync; its effect is decided there.
    activity.accountState.resetLastSync(enabled)
}
