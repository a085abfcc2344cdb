package ru.zenlalia.yasync.ui.edit

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.contact.edit.DatePickerListener
import app.contacts.ContactRepository
import app.contacts2.ContactEditData
import app.contacts2.EmailEntry
import app.contacts2.PhoneEntry
import com.google.android.material.chip.Chip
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
import org.robolectric.shadows.ShadowToast
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppFixture.settle
import ru.zenlalia.yasync.AppTest
import ru.zenlalia.yasync.R
import ru.zenlalia.yasync.ui.tags.TagCloudActivity
import ru.zenlalia.yasync.ui.tags.TagContactsActivity

@RunWith(RobolectricTestRunner::class)
class ContactScreensTest : AppTest() {
    private val app = AppFixture.start()
    private val repo = ContactRepository(app)

    /**
     * Collects chips at any depth of the view tree.
     */
    private fun View.chips(): List<Chip> = when (this) {
        is Chip -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).chips() }
        else -> emptyList()
    }

    private fun View.lists(): List<androidx.recyclerview.widget.RecyclerView> = when (this) {
        is androidx.recyclerview.widget.RecyclerView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).lists() }
        else -> emptyList()
    }

    @Test
    fun editorRefusesAnEmptyForm() {
        val editor = Robolectric.buildActivity(ContactEditActivity::class.java).setup().get()
        editor.binding.saveButton.performClick()
        // Saving with neither a given nor a family name is refused with this toast, and the editor
        // stays open.
        assertEquals("Укажите имя или фамилию", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
    }

    @Test
    fun cancelLeavesWithoutSavingAndANewContactGetsExtraRowsAndAPhoto() {
        // Cancel finishes even with a typed name; the single() further down shows nothing was
        // saved.
        val cancelled = Robolectric.buildActivity(ContactEditActivity::class.java).setup().get()
        cancelled.binding.givenNameInput.setText("Никто")
        cancelled.binding.cancelButton.performClick()
        assertTrue(cancelled.isFinishing)
        val editor = Robolectric.buildActivity(ContactEditActivity::class.java).setup().get()
        editor.binding.givenNameInput.setText("Дарья")
        // A new editor starts with one phone row, so this makes two; their numbers end in 0 and 1.
        editor.binding.addPhoneButton.performClick()
        editor.phoneRows.forEachIndexed { i, row -> row.editText.setText("+7900444556$i") }
        editor.binding.photoButton.performClick()
        AppFixture.pick(ShadowDialog.getLatestDialog() as AlertDialog, 1)
        settle()
        AppFixture.takePhoto(editor)
        editor.binding.saveButton.performClick()
        settle { editor.isFinishing }
        // New contacts are saved to the app's own account.
        val saved = runBlocking(Dispatchers.IO) { repo.getContactsForAccount("ru.zenlalia.yasync", "user@yandex.ru") }.single()
        assertEquals("Дарья", saved.displayName)
        val full = runBlocking(Dispatchers.IO) { repo.getContact(saved.rawContactId)!! }
        assertEquals(listOf("+79004445560", "+79004445561"), full.phones.map { it.number })
        assertTrue(full.photoUri != null)
    }

    @Test
    fun editingKeepsTheUntouchedFieldsAndAddsABirthdayAndATag() {
        val id = runBlocking(Dispatchers.IO) {
            repo.insertRawContact(ContactEditData(givenName = "Дарья", middleName = null, familyName = "Козлова",
                phones = listOf(PhoneEntry(2, "+79004445566", null, false), PhoneEntry(3, "+79004445577", null, false)),
                emails = listOf(EmailEntry(1, "d@example.ru", null, false)), organization = null, addresses = emptyList(),
                websites = emptyList(), note = "заметка", nickname = null, events = emptyList(), ims = emptyList(),
                relations = emptyList(), tags = listOf("Работа"), isFavorite = false))
        }
        val editor = Robolectric.buildActivity(ContactEditActivity::class.java, Intent(app, ContactEditActivity::class.java).putExtra("raw_contact_id", id)).setup().get()
        settle()
        assertEquals(2, editor.phoneRows.size)
        // Only the input class is compared, with the variation flags masked out.
        assertEquals(InputType.TYPE_CLASS_TEXT, editor.emailRows.single().editText.inputType and InputType.TYPE_MASK_CLASS)
        editor.binding.familyNameInput.setText("Смирнова")
        // The month is zero-based, so 5 means June: the date is saved as "1990-06-05".
        DatePickerListener(editor).onDateSet(null, 1990, 5, 5)
        editor.showAddTagDialog()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        AppFixture.inputs(dialog.window!!.decorView).single().setText("Семья")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        editor.binding.saveButton.performClick()
        settle { editor.isFinishing }
        val saved = runBlocking(Dispatchers.IO) { repo.getContact(id)!! }
        assertEquals("Смирнова", saved.familyName)
        // Untouched phones keep their types 2 and 3 and their order.
        assertEquals(listOf(2 to "+79004445566", 3 to "+79004445577"), saved.phones.map { it.type to it.number })
        assertEquals("d@example.ru", saved.emails.single().address)
        assertEquals("заметка", saved.note)
        assertEquals(setOf("Работа", "Семья"), saved.tags.toSet())
        assertEquals("1990-06-05", saved.events.single().date)
    }

    @Test
    fun tagCloudChipsOpenTheTagsContacts() {
        runBlocking(Dispatchers.IO) {
            repo.insertRawContact(AppFixture.contact("Анна", null, "+79001110000", tags = listOf("Работа")))
            repo.insertRawContact(AppFixture.contact("Борис", null, "+79002220000"))
        }
        val cloud = Robolectric.buildActivity(TagCloudActivity::class.java).setup().get()
        settle()
        // Only the start of the chip text is matched, so anything shown after the tag name doesn't
        // matter.
        val chip = cloud.window.decorView.chips().single { it.text.startsWith("Работа") }
        chip.performClick()
        val intent = shadowOf(cloud).nextStartedActivity
        assertEquals("Работа", intent.getStringExtra("tag_name"))
        // The cloud's extras are passed on unchanged, so the tag name is the one the chip sent.
        val tagged = Robolectric.buildActivity(TagContactsActivity::class.java, Intent(app, TagContactsActivity::class.java).putExtras(intent)).setup().get()
        settle()
        assertEquals(1, tagged.window.decorView.lists().first().adapter!!.itemCount)
    }

    @Test
    fun tagContactsSearchAndTheTagIsRenamedOrDeleted() {
        val (anna, _) = runBlocking(Dispatchers.IO) {
            listOf(repo.insertRawContact(AppFixture.contact("Анна", null, "+79001110000", tags = listOf("Работа"))),
                repo.insertRawContact(AppFixture.contact("Алла", null, "+79002220000", tags = listOf("Работа"))))
        }
        fun open(tag: String) = Robolectric.buildActivity(TagContactsActivity::class.java,
            Intent(app, TagContactsActivity::class.java).putExtra("tag_name", tag)).setup().get().also { settle() }
        val tagged = open("Работа")
        val list = tagged.window.decorView.lists().first()
        assertEquals(2, list.adapter!!.itemCount)
        // This is checked without settling, so the search must filter synchronously.
        tagged.findViewById<EditText>(R.id.search_input).setText("2220")
        assertEquals(1, list.adapter!!.itemCount)
        tagged.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_rename_tag, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        AppFixture.inputs(dialog.window!!.decorView).single().setText("Офис")
        // Renaming reopens the screen under the new name and retags the contacts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("Офис", shadowOf(tagged).nextStartedActivity.getStringExtra("tag_name"))
        assertEquals(listOf("Офис"), repo.getContact(anna)!!.tags)
        val renamed = open("Офис")
        // Deleting needs no confirmation; it closes the screen and strips the tag from its
        // contacts.
        renamed.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_delete_tag, 0)
        assertTrue(renamed.isFinishing)
        assertEquals(emptyList<String>(), repo.getContact(anna)!!.tags)
    }
}
