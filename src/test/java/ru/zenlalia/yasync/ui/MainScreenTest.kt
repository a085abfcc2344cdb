package ru.zenlalia.yasync.ui

import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.CallLog
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import app.calls.DialerFragment
import app.contacts2.T9Encoder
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
import org.junit.Assert.assertTrue
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppFixture.settle
import ru.zenlalia.yasync.AppTest
import ru.zenlalia.yasync.R
import ru.zenlalia.yasync.license.LicenseActivity
import ru.zenlalia.yasync.settings.SettingsActivity
import ru.zenlalia.yasync.ui.dialer.ContactCallHistoryActivity
import ru.zenlalia.yasync.ui.edit.ContactEditActivity
import ru.zenlalia.yasync.ui.importui.ImportActivity
import ru.zenlalia.yasync.ui.tags.TagCloudActivity
import ru.zenlalia.yasync.ui.trash.TrashActivity
import stubs.ContactsProviderStub

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {
    /**
     * JUnit makes a new instance for each test, so each test starts its own fixture.
     */
    private val app = AppFixture.start()

    /**
     * The pager is laid out on every settle pass because its page fragments appear only after a
     * layout.
     */
    private fun open() = Robolectric.buildActivity(ContactsMainActivity::class.java).setup().get().also {
        settle { AppFixture.layout(it.binding.pager); it.supportFragmentManager.fragments.isNotEmpty() }
    }

    private fun ContactsMainActivity.page(index: Int) {
        binding.pager.setCurrentItem(index, false)
        // "f" plus the item id is the tag the pager's fragment adapter gives each page; with
        // default ids that id is the position.
        settle { AppFixture.layout(binding.pager); supportFragmentManager.findFragmentByTag("f$index")?.isResumed == true }
    }

    @Test
    fun threeTitledPagesOpenOnGroupsWhichStaysLockedAndTheFabOpensTheEditor() {
        val main = open()
        assertEquals(listOf("Избранное", "Контакты", "Телефон"), (0 until 3).map { main.binding.tabLayout.getTabAt(it)!!.text })
        // The middle page, contacts, is the one shown first.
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
        // onMove then clearView act out a drag that is dropped. The order is then checked on a
        // fresh screen, so it has to be stored, not only held by the adapter.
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

    private fun call(number: String, date: Long) = app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
        put(CallLog.Calls.NUMBER, number); put(CallLog.Calls.DATE, date); put(CallLog.Calls.DURATION, 10); put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE)
    })

    private fun callsOf(number: String) =
        app.contentResolver.query(CallLog.Calls.CONTENT_URI, null, "number = ?", arrayOf(number), null)!!.use { it.count }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    private fun ContactsMainActivity.dialer() = supportFragmentManager.fragments.filterIsInstance<DialerFragment>().single()

    @Test
    fun dialerFindsContactsByNumberAndT9AndCallsTheTypedNumberWithItsHash() {
        val repo = ContactRepository(app)
        runBlocking(Dispatchers.IO) {
            repo.insertRawContact(AppFixture.contact("Анна", null, "+79001110000"))
            repo.insertRawContact(AppFixture.contact("Борис", null, "+79002220000"))
        }
        val main = open()
        main.page(2)
        val views = main.dialer().binding!!
        // Dialpad children follow the order "123456789*0#", so a key's index in that string is its
        // child index.
        fun press(keys: String) = keys.forEach { views.dialpadGrid.getChildAt("123456789*0#".indexOf(it)).performClick() }
        fun found(): List<String> {
            settle { views.searchResultsList.visibility == View.VISIBLE }
            return (0 until views.searchResultsList.adapter!!.itemCount).map {
                AppFixture.row(views.searchResultsList, it).itemView.findViewById<TextView>(R.id.name).text.toString()
            }
        }
        // "2220" appears only in Борис's number.
        press("2220")
        assertEquals(listOf("Борис"), found())
        views.clearButton.performClick()
        press(T9Encoder.toKeypadDigits("Анна"))
        assertEquals(listOf("Анна"), found())
        views.clearButton.performClick()
        // The hash must reach the call intent intact as part of the number.
        press("*100#")
        views.callButton.performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("*100#", dial.data!!.schemeSpecificPart)
        // Backspace drops the '#', and a long press on clear copies what is left.
        views.backspaceButton.performClick()
        views.clearButton.performLongClick()
        assertEquals("*100", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun recentCallsShowOnceOpenTheirHistoryAndASwipeDeletesTheNumbersCalls() {
        call("+79001110000", 100)
        call("+79001110000", 200)
        call("+70000000000", 300)
        val main = open()
        main.page(2)
        val dialer = main.dialer()
        settle(1_000)
        // Each number appears once, ordered by its newest call: the call at 300 comes before the
        // other number's latest at 200.
        assertEquals(listOf("+70000000000", "+79001110000"), dialer.historyAdapter.items.map { it.number })
        val list = dialer.binding!!.callLogList
        AppFixture.row(list, 0).itemView.performClick()
        val history = shadowOf(main).nextStartedActivity
        assertEquals(ContactCallHistoryActivity::class.java.name, history.component!!.className)
        assertEquals("+70000000000", history.getStringExtra("extra_number"))
        // A holder that was never bound has no adapter position, so swiping it must delete
        // nothing.
        SwipeCallback(dialer).onSwiped(dialer.historyAdapter.createViewHolder(list, 0), ItemTouchHelper.LEFT)
        assertEquals(2, dialer.historyAdapter.items.size)
        // Row 1 is "+79001110000". Its swipe asks for confirmation and then removes all of that
        // number's calls, leaving the other number's.
        SwipeCallback(dialer).onSwiped(AppFixture.row(list, 1), ItemTouchHelper.LEFT)
        confirm()
        assertEquals(0, callsOf("+79001110000"))
        assertEquals(1, callsOf("+70000000000"))
        // Typing "5" and deleting it again must bring the call list back.
        dialer.binding!!.dialpadGrid.getChildAt(4).performClick()
        dialer.binding!!.backspaceButton.performClick()
        assertEquals(View.VISIBLE, list.visibility)
    }

    @Test
    fun leavingTheDialerWhileALookupAndTheClearsRefreshArePendingDoesNotTouchItsViews() {
        val screen = Robolectric.buildActivity(ContactsMainActivity::class.java).setup()
        val main = screen.get()
        settle { AppFixture.layout(main.binding.pager); main.supportFragmentManager.fragments.isNotEmpty() }
        main.page(2)
        val views = main.dialer().binding!!
        views.clearButton.performClick()
        views.dialpadGrid.getChildAt(4).performClick()
        // The contacts database is held, so the lookup ends only once the screen is gone.
        val db = (app.contentResolver.acquireContentProviderClient(ContactsContract.AUTHORITY)!!.localContentProvider as ContactsProviderStub).db
        // Holding a transaction blocks the lookup started by the key press above.
        db.beginTransaction()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The screen is destroyed while the lookup and the refresh are still pending.
        screen.pause().stop().destroy()
        db.endTransaction()
        // The background thread needs real time to finish the lookup before the main looper runs
        // what it posts; an exception from touching the destroyed views fails the test.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(main.isDestroyed)
    }

    @Test
    fun callHistoryShowsTheContactAndItsCallsAndDeletesOneOnLongPress() {
        runBlocking(Dispatchers.IO) { ContactRepository(app).insertRawContact(AppFixture.contact("Анна", null, "+79001110000")) }
        call("+79001110000", 100)
        call("+79001110000", 200)
        val history = Robolectric.buildActivity(ContactCallHistoryActivity::class.java,
            Intent(app, ContactCallHistoryActivity::class.java).putExtra("extra_number", "+79001110000")).setup().get()
        settle()
        assertEquals("Анна", history.binding.nameView.text.toString())
        assertEquals(2, history.items.size)
        // A long press on one call asks for confirmation and deletes just that call.
        AppFixture.row(history.binding.recyclerView, 0).itemView.performLongClick()
        confirm()
        assertEquals(1, history.items.size)
        assertEquals(1, callsOf("+79001110000"))
    }

    @Test
    fun theFabOpensTheDialpadOnTheDialerPageAndShowsAgainElsewhere() {
        val main = open()
        main.page(2)
        val views = main.dialer().binding!!
        // With the dialpad hidden, the fab on the dialer page opens it again; on another page the
        // fab must be visible.
        views.hideDialpadButton.performClick()
        settle(1_000) { views.dialpadContainer.visibility == View.GONE }
        main.binding.fab.performClick()
        assertEquals(View.VISIBLE, views.dialpadContainer.visibility)
        main.page(1)
        settle(1_000) { main.binding.fab.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, main.binding.fab.visibility)
    }
}
