package ru.zenlalia.yasync.settings

import androidx.appcompat.app.AppCompatDelegate
import app.settings.SettingsController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppFixture.settle
import ru.zenlalia.yasync.AppTest

/** Apart from the other settings tests: changing the theme recreates the screen around the settings store. */
@RunWith(RobolectricTestRunner::class)
class SettingsThemeTest : AppTest() {
    @Test
    fun themeIsStoredAndAppliedAtOnce() {
        AppFixture.start()
        // A lambda, so the stored theme is read only when it is called, after the selection;
        // first() takes the flow's current settings.
        val theme = { runBlocking(Dispatchers.IO) { get<SettingsController>(SettingsController::class.java).settingsFlow.first().appTheme } }
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settle { settings.binding.textVersion.text.isNotEmpty() }
        // Position 2 must be the dark theme: both the night mode and the stored value "dark" are
        // checked below.
        settings.binding.spinnerTheme.setSelection(2)
        settle { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("dark", theme())
    }
}
