package ru.zenlalia.yasync.ui

import android.view.View
import androidx.appcompat.view.menu.ActionMenuItem
import app.calls.SwipeCallback
import app.contacts.ContactRepository
import app.favorites.FavoritesAdapter
import app.favorites.FavoritesFragment
import app.groups.GroupsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppFixture.settle
import ru.zenlalia.yasync.AppTest
import ru.zenlalia.yasync.R
import ru.zenlalia.yasync.license.LicenseActivity
import ru.zenlalia.yasync.settings.SettingsActivity
import ru.zenlalia.yasync.ui.edit.ContactEditActivity
import ru.zenlalia.yasync.ui.importui.ImportActivity
import ru.zenlalia.yasync.ui.tags.TagCloudActivity
import ru.zenlalia.yasync.ui.trash.TrashActivity

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {
    private val app = AppFixture.start()

    private fun open() = Robolectric.buildActivity(ContactsMainActivity::class.java).setup().get().also {
        settle { AppFixture.layout(it.binding.pager); it.supportFragmentManager.fragments.isNotEmpty() }
    }

    private fun ContactsMainActivity.page(index: Int) {
        binding.pager.setCurrentItem(index, false)
        settle { AppFixture.layout(binding.pager); supportFragmentManager.findFragmentByTag("f$index")?.isResumed == true }
    }

    @Test
    fun threeTitledPagesOpenOnGroupsWhichStaysLockedAndTheFabOpensTheEditor() {
        val main = open()
        assertEquals(listOf("Избранное", "Контакты", "Телефон"), (0 until 3).map { main.binding.tabLayout.getTabAt(it)!!.text })
        assertEquals(1, main.binding.pager.currentItem)
        val groups = main.supportFragmentManager.fragments.filterIsInstance<GroupsFragment>().single()
        assertEquals(View.VISIBLE, groups.binding.lockedLayout.visibility)
        main.binding.fab.performClick()
        assertEquals(ContactEditActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun favouritesListStarredContactsAndKeepADraggedOrder() {
        val repo = ContactRepository(app)
        runBlocking(Dispatchers.IO) {
            repo.insertRawContact(AppFixture.contact("Анна", null, "+79001110000", favorite = true))
            repo.insertRawContact(AppFixture.contact("Борис", null, "+79002220000", favorite = true))
            repo.insertRawContact(AppFixture.contact("Вера", null, "+79003330000"))
        }
        val main = open()
        main.page(0)
        val favorites = { main.supportFragmentManager.fragments.filterIsInstance<FavoritesFragment>().single() }
        val names = { (favorites().binding!!.recycler.adapter as FavoritesAdapter).items.map { it.displayName } }
        assertEquals(listOf("Анна", "Борис"), names())
        val list = favorites().binding!!.recycler
        val callback = SwipeCallback(favorites())
        val first = AppFixture.row(list, 0)
        callback.onMove(list, first, AppFixture.row(list, 1))
        callback.clearView(list, first)
        val again = open()
        again.page(0)
        assertEquals(listOf("Борис", "Анна"),
            (again.supportFragmentManager.fragments.filterIsInstance<FavoritesFragment>().single().binding!!.recycler.adapter as FavoritesAdapter).items.map { it.displayName })
    }

    @Test
    fun theMenuLeadsToTheOtherScreens() {
        val main = open()
        val screens = mapOf(R.id.action_settings to SettingsActivity::class.java, R.id.action_trash to TrashActivity::class.java,
            R.id.action_import to ImportActivity::class.java, R.id.action_tag_cloud to TagCloudActivity::class.java,
            R.id.action_license to LicenseActivity::class.java)
        screens.forEach { (id, screen) ->
            main.binding.toolbar.menu.performIdentifierAction(id, 0)
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        assertFalse(main.isFinishing)
    }
}
