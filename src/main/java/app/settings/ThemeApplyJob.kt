/*
 * Stores a new app theme through the controller, then switches AppCompat's default night mode to
 * match.
 */
package app.settings

import androidx.appcompat.app.AppCompatDelegate
import kotlinx.coroutines.flow.first
import ru.zenlalia.yasync.settings.SettingsActivity

/** Запись appTheme в AppSettings.appTheme. Эффект (setNightMode) — после записи. */
suspend fun ThemeApplyJob(activity: SettingsActivity, theme: String) {
    // Reads current settings once; an unchanged theme returns early, with no write and no mode
    // switch.
    val settings = activity.controller.settingsFlow.first()
    if (settings.appTheme == theme) return

    // The write is awaited first, so the mode changes only after storing; an unlisted theme string
    // is stored but sets no mode.
    activity.controller.setAppTheme(theme)

    // Эффект (не запись стейта): применяем AppCompatDelegate тему
    when (theme) {
        "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        "system" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }
}
