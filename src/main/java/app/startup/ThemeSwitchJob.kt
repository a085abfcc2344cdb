/*
 * Applies the saved theme as AppCompat's default night mode, reading only the first value of
 * settingsFlow.
 */
package app.startup

import androidx.appcompat.app.AppCompatDelegate
import app.settings.SettingsController
import kotlinx.coroutines.flow.first

internal class ThemeSwitchJob(
    private val repoLazy: Lazy<SettingsController>,
) {
    suspend operator fun invoke() {
        try {
            val settings = repoLazy.value.settingsFlow.first()
            // Only "light" and "dark" pick a fixed mode. Any other stored value falls back to
            // following the system.
            when (settings.appTheme) {
                "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                "dark"  -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                else    -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
        } catch (e: Exception) {
            // A failed settings read also falls back to following the system, so a night mode is
            // set on every path.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }
}
