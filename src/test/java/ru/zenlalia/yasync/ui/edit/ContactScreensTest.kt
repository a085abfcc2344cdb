package ru.zenlalia.yasync.ui.edit

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.contacts.ContactRepository
import com.google.android.material.chip.Chip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppFixture.settle
import ru.zenlalia.yasync.AppTest
import ru.zenlalia.yasync.ui.tags.TagCloudActivity
import ru.zenlalia.yasync.ui.tags.TagContactsActivity

@RunWith(RobolectricTestRunner::class)
class ContactScreensTest : AppTest() {
    private val app = AppFixture.start()
    private val repo = ContactRepository(app)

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
    fun editorRefusesAnEmptyFormAndSavesANewContact() {
        val editor = Robolectric.buildActivity(ContactEditActivity::class.java).setup().get()
        editor.binding.saveButton.performClick()
        assertEquals("Укажите имя или фамилию", ShadowToast.getTextOfLatestToast())
        editor.binding.givenNameInput.setText("Дарья")
        editor.phoneRows.first().editText.setText("+79004445566")
        editor.binding.saveButton.performClick()
        settle { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val saved = runBlocking(Dispatchers.IO) { repo.getContactsForAccount("ru.zenlalia.yasync", "user@yandex.ru") }.single()
        assertEquals("Дарья", saved.displayName)
        assertEquals("+79004445566", runBlocking(Dispatchers.IO) { repo.getContact(saved.rawContactId)!!.phones.single().number })
    }

    @Test
    fun tagCloudChipsOpenTheTagsContacts() {
        runBlocking(Dispatchers.IO) {
            repo.insertRawContact(AppFixture.contact("Анна", null, "+79001110000", tags = listOf("Работа")))
            repo.insertRawContact(AppFixture.contact("Борис", null, "+79002220000"))
        }
        val cloud = Robolectric.buildActivity(TagCloudActivity::class.java).setup().get()
        settle()
        val chip = cloud.window.decorView.chips().single { it.text.startsWith("Работа") }
        chip.performClick()
        val intent = shadowOf(cloud).nextStartedActivity
        assertEquals("Работа", intent.getStringExtra("tag_name"))
        val tagged = Robolectric.buildActivity(TagContactsActivity::class.java, Intent(app, TagContactsActivity::class.java).putExtras(intent)).setup().get()
        settle()
        assertEquals(1, tagged.window.decorView.lists().first().adapter!!.itemCount)
    }
}
