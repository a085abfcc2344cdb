package ru.zenlalia.yasync.ui.contactlist

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.chip.Chip
import android.widget.TextView
import app.contacts.ContactRepository
import app.contacts2.ContactEditData
import app.contacts2.ImEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity
import ru.zenlalia.yasync.ui.edit.ContactEditActivity

@RunWith(RobolectricTestRunner::class)
class ContactListAndDetailTest : AppTest() {
    private val app = AppFixture.start()
    private val repo = ContactRepository(app)

    /**
     * Returns the new raw contact id, which the screens take as "raw_contact_id".
     */
    private fun add(name: String, phone: String, email: String? = null) =
        runBlocking(Dispatchers.IO) { repo.insertRawContact(AppFixture.contact(name, null, phone, email = email)) }

    @Test
    fun listSearchesAndItsRowsOpenTheContactCallAndCopy() {
        add("Анна", "+79001110000")
        val boris = add("Борис", "+79002220000")
        val list = Robolectric.buildActivity(ContactListActivity::class.java,
            Intent(app, ContactListActivity::class.java).putExtra("group_id", -1L)).setup().get()
        assertEquals(2, list.binding.recyclerView.adapter!!.itemCount)
        // Filtering is checked without settling, so it must apply synchronously; "2220" matches
        // only Борис.
        list.binding.searchInput.setText("2220")
        assertEquals(1, list.binding.recyclerView.adapter!!.itemCount)
        val row = AppFixture.row(list.binding.recyclerView, 0).itemView
        // Tapping the card opens the contact, the call button dials, and a long press copies the
        // phone.
        row.findViewById<View>(R.id.card).performClick()
        assertEquals(boris, shadowOf(list).nextStartedActivity.getLongExtra("raw_contact_id", 0))
        row.findViewById<View>(R.id.call_button).performClick()
        assertEquals("tel:+79002220000", shadowOf(list).nextStartedActivity.data.toString())
        row.findViewById<View>(R.id.card).performLongClick()
        assertEquals("+79002220000", (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun detailCallsMailsTogglesTheFavouriteAndOpensTheEditor() {
        val id = add("Вера", "+79003330000", email = "vera@example.ru")
        val detail = Robolectric.buildActivity(ContactDetailActivity::class.java,
            Intent(app, ContactDetailActivity::class.java).putExtra("raw_contact_id", id)).setup().get()
        settle()
        assertEquals("Вера", detail.binding.nameText.text.toString())
        detail.binding.callButton.performClick()
        assertEquals(Intent.ACTION_CALL, shadowOf(detail).nextStartedActivity.action)
        detail.binding.emailButton.performClick()
        assertEquals("mailto:vera@example.ru", shadowOf(detail).nextStartedActivity.data.toString())
        // Starring also tags the contact "Избранное".
        detail.binding.toolbar.menu.performIdentifierAction(R.id.action_toggle_favorite, 0)
        val starred = repo.getContact(id)!!
        assertTrue(starred.isFavorite)
        assertTrue("Избранное" in starred.tags)
        detail.binding.toolbar.menu.performIdentifierAction(R.id.action_edit, 0)
        val edit = shadowOf(detail).nextStartedActivity
        assertEquals(ContactEditActivity::class.java.name, edit.component!!.className)
        assertEquals(id, edit.getLongExtra("raw_contact_id", 0))
    }

    @Test
    fun detailTagChipsAddATagAndOpenItsContacts() {
        val id = runBlocking(Dispatchers.IO) { repo.insertRawContact(AppFixture.contact("Вера", null, "+79003330000", tags = listOf("Работа"))) }
        val detail = Robolectric.buildActivity(ContactDetailActivity::class.java,
            Intent(app, ContactDetailActivity::class.java).putExtra("raw_contact_id", id)).setup().get()
        settle()
        val chips = { (0 until detail.binding.tagGroup.childCount).map { detail.binding.tagGroup.getChildAt(it) as Chip } }
        chips().first { it.text == "Работа" }.performClick()
        assertEquals("Работа", shadowOf(detail).nextStartedActivity.getStringExtra("tag_name"))
        // The "+" chip adds a tag through a one-field dialog.
        chips().first { it.text == "+" }.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        AppFixture.inputs(dialog.window!!.decorView).single().setText("Семья")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { chips().any { it.text == "Семья" } }
        assertEquals(setOf("Работа", "Семья"), repo.getContact(id)!!.tags.toSet())
    }

    @Test
    fun detailCallsOnceTheContactGotAPhoneWhileTheScreenWasAway() {
        // The contact has no phone yet, so calling starts disabled.
        val id = runBlocking(Dispatchers.IO) { repo.insertRawContact(AppFixture.contact("Галина", null)) }
        val screen = Robolectric.buildActivity(ContactDetailActivity::class.java,
            Intent(app, ContactDetailActivity::class.java).putExtra("raw_contact_id", id)).setup()
        assertFalse(screen.get().binding.callButton.isEnabled)
        runBlocking(Dispatchers.IO) { repo.updateRawContact(id, AppFixture.contact("Галина", null, "+79005550000")) }
        // Pause and resume must reload the contact, enabling both call and SMS.
        screen.pause().resume()
        assertTrue(screen.get().binding.callButton.isEnabled && screen.get().binding.smsButton.isEnabled)
    }

    @Test
    fun detailPhotoIsTakenAndRemoved() {
        val id = add("Вера", "+79003330000")
        val detail = Robolectric.buildActivity(ContactDetailActivity::class.java,
            Intent(app, ContactDetailActivity::class.java).putExtra("raw_contact_id", id)).setup().get()
        settle()
        fun choose(option: Int) {
            detail.binding.photoButton.performClick()
            AppFixture.pick(ShadowDialog.getLatestDialog() as AlertDialog, option)
            settle()
        }
        // Option 1 takes a photo and option 2 removes it.
        choose(1)
        AppFixture.takePhoto(detail)
        settle()
        assertTrue(repo.getContact(id)!!.photoUri != null)
        choose(2)
        assertEquals(null, repo.getContact(id)!!.photoUri)
    }

    @Test
    fun detailRowsOpenTheMessengerChatAndTheWebsite() {
        val id = runBlocking(Dispatchers.IO) {
            repo.insertRawContact(ContactEditData(givenName = "Вера", middleName = null, familyName = null, phones = emptyList(),
                emails = emptyList(), organization = null, addresses = emptyList(), websites = listOf("example.ru"), note = null,
                nickname = null, events = emptyList(), ims = listOf(ImEntry("@vera", -1, "Telegram", null)), relations = emptyList(),
                tags = emptyList(), isFavorite = false))
        }
        val detail = Robolectric.buildActivity(ContactDetailActivity::class.java,
            Intent(app, ContactDetailActivity::class.java).putExtra("raw_contact_id", id)).setup().get()
        settle()
        val rows = detail.binding.infoContainer.let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
        // A row is a view group whose first child is its label.
        fun tap(label: String) = rows.first { row -> row is android.view.ViewGroup && (row.getChildAt(0) as? TextView)?.text == label }.performClick()
        tap("💬 Telegram")
        val chat = shadowOf(detail).nextStartedActivity
        // The leading '@' is dropped from the handle, and the chat goes to the Telegram app.
        assertEquals(listOf("tg://resolve?domain=vera", "org.telegram.messenger"), listOf(chat.dataString, chat.`package`))
        tap("URL")
        // A website stored without a scheme opens over https.
        assertEquals("https://example.ru", shadowOf(detail).nextStartedActivity.dataString)
    }
}
