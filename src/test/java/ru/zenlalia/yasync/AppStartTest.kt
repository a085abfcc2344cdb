package ru.zenlalia.yasync

import app.settings.SettingsController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.zenlalia.yasync.ui.ContactsMainActivity

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {
    @Test
    fun appStartsKoinAndOpensTheMainScreen() {
        // Koin is started by App itself, before any test code runs.
        assertNotNull(GlobalContext.get().getOrNull<SettingsController>())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*ContactsMainActivity.REQUIRED_PERMISSIONS)
        val activity = Robolectric.buildActivity(ContactsMainActivity::class.java).setup().get()
        assertEquals(3, activity.binding.tabLayout.tabCount)
        // The pager opens on the second of its three tabs.
        assertEquals(1, activity.binding.pager.currentItem)
    }
}
