package ru.zenlalia.yasync.ui.trash

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.contacts.ContactRepository
import app.trash.list.TrashItemViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppFixture.settle
import ru.zenlalia.yasync.AppTest
import ru.zenlalia.yasync.R
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity
import ru.zenlalia.yasync.ui.importui.ImportActivity

@RunWith(RobolectricTestRunner::class)
class TrashAndImportTest : AppTest() {
    private val app = AppFixture.start()
    private val repo = ContactRepository(app)

    /**
     * The phone depends on the name's length, so the two contacts get different numbers: "Анна"
     * gives +79004112233 and "Борис" gives +79005112233.
     */
    private fun add(name: String) = runBlocking(Dispatchers.IO) { repo.insertRawContact(AppFixture.contact(name, null, "+7900${name.length}112233")) }

    /**
     * Expects the latest dialog to be an androidx AlertDialog; any other kind fails the cast.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun deletedContactsGoToTheTrashAndComeBackOrGoForGood() {
        val ids = listOf(add("Анна"), add("Борис"))
        ids.forEach { id ->
            val detail = Robolectric.buildActivity(ContactDetailActivity::class.java, Intent(app, ContactDetailActivity::class.java).putExtra("raw_contact_id", id)).setup().get()
            settle()
            detail.binding.toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
            confirm()
        }
        // Deleted contacts must no longer be listed for the account, even though the trash still
        // holds them.
        assertTrue(repo.getContactsForAccount("ru.zenlalia.yasync", "user@yandex.ru").isEmpty())
        val trash = Robolectric.buildActivity(TrashActivity::class.java).setup().get()
        assertEquals(2, trash.items.size)
        val list = trash.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        (AppFixture.row(list, 0) as TrashItemViewHolder).restoreButton.performClick()
        settle()
        (AppFixture.row(list, 0) as TrashItemViewHolder).deleteButton.performClick()
        confirm()
        assertTrue(trash.items.isEmpty())
        // One contact was restored and the other removed, so exactly one is back in the account.
        assertEquals(1, repo.getContactsForAccount("ru.zenlalia.yasync", "user@yandex.ru").size)
    }

    @Test
    fun importCopiesTheChosenLocalContactsIntoTheAccount() {
        val local = app.contentResolver
        repeat(2) { i ->
            val raw = local.insert(android.provider.ContactsContract.RawContacts.CONTENT_URI, android.content.ContentValues())!!.lastPathSegment!!.toLong()
            local.insert(android.provider.ContactsContract.Data.CONTENT_URI, android.content.ContentValues().apply {
                // data1 and data2 of a name row are its display name and given name.
                put("raw_contact_id", raw); put("mimetype", "vnd.android.cursor.item/name"); put("data1", "Локальный $i"); put("data2", "Локальный $i")
            })
        }
        val activity = Robolectric.buildActivity(ImportActivity::class.java).setup().get()
        // Importing with nothing selected must only show a toast.
        activity.binding.importButton.performClick()
        assertEquals("Выберите контакты для импорта", ShadowToast.getTextOfLatestToast())
        activity.binding.localButton.performClick()
        activity.binding.selectAllButton.performClick()
        assertEquals("Выбрано: 2", activity.binding.selectedCountText.text)
        activity.binding.importButton.performClick()
        // The activity finishes once the import is done, so the account can be checked after that.
        settle { activity.isFinishing }
        assertEquals(setOf("Локальный 0", "Локальный 1"), repo.getContactsForAccount("ru.zenlalia.yasync", "user@yandex.ru").map { it.displayName }.toSet())
    }
}
