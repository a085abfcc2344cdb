package ru.zenlalia.yasync.ui.wizard

import android.content.ContentValues
import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.GroupMembership
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.Groups
import android.provider.ContactsContract.CALLER_IS_SYNCADAPTER
import android.provider.ContactsContract.RawContacts
import android.widget.TextView
import app.auth.SecureTokenStore
import app.contacts.ContactRepository
import app.draterix.AccountPickerFragment
import app.draterix.TransferDoneFragment
import app.draterix.TransferFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.ContactsServerStub
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppFixture.settle
import ru.zenlalia.yasync.AppTest
import ru.zenlalia.yasync.R

@RunWith(RobolectricTestRunner::class)
class TransferWizardTest : AppTest() {
    private val app = AppFixture.start()
    private val repo = ContactRepository(app)

    /**
     * Every value is stored as text through toString(), numbers included.
     */
    private fun row(rawId: Long, mime: String, vararg values: Pair<String, Any>) = app.contentResolver.insert(Data.CONTENT_URI,
        ContentValues().apply { put(Data.RAW_CONTACT_ID, rawId); put(Data.MIMETYPE, mime); values.forEach { (k, v) -> put(k, v.toString()) } })

    /**
     * Makes a raw contact in a Google account, optionally in the given group, so the wizard can
     * offer that account as a source.
     */
    private fun googleContact(name: String, phone: String, group: Long? = null) {
        val raw = app.contentResolver.insert(RawContacts.CONTENT_URI, ContentValues().apply {
            put(RawContacts.ACCOUNT_TYPE, "com.google"); put(RawContacts.ACCOUNT_NAME, "g@gmail.com")
        })!!.lastPathSegment!!.toLong()
        row(raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME to name, StructuredName.GIVEN_NAME to name)
        row(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to phone, Phone.TYPE to Phone.TYPE_MOBILE)
        group?.let { row(raw, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID to it) }
    }

    private fun open() = Robolectric.buildActivity(TransferWizardActivity::class.java).setup().get().also { settle() }

    /** Picks the first account and goes on to the contacts page, whose binding it returns. */
    private fun chooseTheAccount(wizard: TransferWizardActivity): app.calllog.TransferListBinding {
        // A lambda so each call re-reads the fragment list, which changes as the pager moves
        // between pages.
        val fragments = { wizard.supportFragmentManager.fragments }
        val picker = fragments().filterIsInstance<AccountPickerFragment>().single()
        AppFixture.row(picker.binding!!.recyclerView, 0).itemView.performClick()
        picker.binding!!.button.performClick()
        // Waits until the contacts page exists and has loaded its contacts; the pager is laid out
        // on each poll so its pages get created.
        settle { AppFixture.layout(wizard.binding.pager); fragments().any { it is TransferFragment && it.contacts.isNotEmpty() } }
        return fragments().filterIsInstance<TransferFragment>().single().binding!!
    }

    /** Copies what the contacts page selected and waits for the done page. */
    private fun copy(wizard: TransferWizardActivity, list: app.calllog.TransferListBinding = chooseTheAccount(wizard)) {
        list.transferButton.performClick()
        settle(10_000) {
            AppFixture.layout(wizard.binding.pager)
            // Page 3 is the done page, and its view must exist before the summary can be read.
            wizard.binding.pager.currentItem == 3 && wizard.supportFragmentManager.fragments.any { it is TransferDoneFragment && it.view != null }
        }
    }

    @Test
    fun movesTheChosenContactsWithTheirGroupsAsTagsAndExcludesTheSource() {
        val group = app.contentResolver.insert(Groups.CONTENT_URI, ContentValues().apply {
            put(Groups.TITLE, "Работа"); put(Groups.ACCOUNT_TYPE, "com.google"); put(Groups.ACCOUNT_NAME, "g@gmail.com")
        })!!.lastPathSegment!!.toLong()
        googleContact("Иван", "+79001110000", group)
        googleContact("Пётр", "+79002220000")
        // Пётр already exists in the account with the same phone, so only Иван is offered for
        // transfer.
        runBlocking(Dispatchers.IO) { repo.insertRawContact(AppFixture.contact("Пётр", null, "+79002220000")) }
        // With a token stored, the account step goes on without asking about the disk; the test
        // without a token sees that dialog.
        SecureTokenStore(app).prefs.edit().putString("access_token", "t").apply()
        val wizard = open()
        val fragments = { wizard.supportFragmentManager.fragments }
        val list = chooseTheAccount(wizard)
        assertEquals("Перенести 1 контактов", list.transferButton.text)
        copy(wizard, list)
        val done = fragments().filterIsInstance<TransferDoneFragment>().single()
        val summary = done.requireView().findViewById<TextView>(R.id.summary_text).text.toString()
        // Иван is the one new copy, and his group membership is the one tag added.
        assertTrue(summary, summary.contains("Скопировано новых: 1") && summary.contains("Обогащено тегами: 1"))
        done.binding!!.excludeCheckBox.isChecked = true
        done.binding!!.button.performClick()
        assertTrue(wizard.isFinishing)
        // Excluded accounts are stored as "type:name".
        assertEquals(setOf("com.google:g@gmail.com"), app.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE).getStringSet("excluded_accounts", null))
        runBlocking(Dispatchers.IO) {
            val ivan = repo.getContactsForAccount("ru.zenlalia.yasync", "user@yandex.ru").single { it.displayName == "Иван" }
            assertEquals(listOf("Работа"), repo.getContact(ivan.rawContactId)!!.tags)
            // The copy has no source id yet, so it has not been linked to a card on the server.
            app.contentResolver.query(RawContacts.CONTENT_URI, arrayOf(RawContacts.SOURCE_ID, RawContacts.DIRTY), "_id = ?", arrayOf(ivan.rawContactId.toString()), null)!!.use {
                it.moveToFirst()
                assertTrue(it.isNull(0))
            }
        }
    }

    @Test
    fun theContactsStepKeepsTheUsersChoiceWhenTheScreenComesBack() {
        googleContact("Иван", "+79001110000")
        SecureTokenStore(app).prefs.edit().putString("access_token", "t").apply()
        val screen = Robolectric.buildActivity(TransferWizardActivity::class.java).setup().also { settle() }
        val list = chooseTheAccount(screen.get())
        // Tapping the only row deselects Иван, which drops the count from 1 to 0.
        AppFixture.row(list.contactList, 0).itemView.performClick()
        assertEquals("Перенести 0 контактов", list.transferButton.text)
        screen.pause().stop().start().resume()
        // Waits up to a second for a change that must not come; the count has to stay at 0 after
        // the screen returns.
        settle(1_000) { list.transferButton.text != "Перенести 0 контактов" }
        assertEquals("Перенести 0 контактов", list.transferButton.text)
    }

    @Test
    fun theAccountStepListsOtherAccountsAndAsksBeforeGoingOnWithoutTheDisk() {
        googleContact("Иван", "+79001110000")
        runBlocking(Dispatchers.IO) { repo.insertRawContact(AppFixture.contact("Пётр", null, "+79002220000")) }
        val wizard = open()
        val picker = wizard.supportFragmentManager.fragments.filterIsInstance<AccountPickerFragment>().single()
        // Only the Google account is listed; the app's own account, which holds Пётр, is not
        // offered as a source.
        assertEquals(1, picker.binding!!.recyclerView.adapter!!.itemCount)
        AppFixture.row(picker.binding!!.recyclerView, 0).itemView.performClick()
        picker.binding!!.button.performClick()
        // No token is stored, so the wizard asks before going on and stays on page 0 until the
        // user confirms.
        val ask = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(0, wizard.binding.pager.currentItem)
        ask.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick()
        settle { wizard.binding.pager.currentItem == 1 }
        assertEquals(listOf("com.google", "g@gmail.com"), listOf(wizard.accountType, wizard.accountName))
    }

    @Test
    fun theCopyStepRemovesDuplicatesHereAndOnTheContactsServer() {
        val server = ContactsServerStub("user@yandex.ru", "app-pass").start()
        try {
            // Must match the password the stub was started with, or the server answers 401.
            SecureTokenStore(app).saveAppPassword("app-pass")
            SecureTokenStore(app).prefs.edit().putString("access_token", "t").apply()
            listOf("o1", "o2").forEach { uid ->
                server.put(uid, "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:$uid\r\nFN:Олег\r\nEND:VCARD\r\n")
                // The phones differ (+79003330001, +79003330002), so the two Олег contacts share
                // only the name.
                val id = runBlocking(Dispatchers.IO) { repo.insertRawContact(AppFixture.contact("Олег", null, "+7900333000${uid.last()}")) }
                // Written as a sync adapter so the link to the server card does not mark the
                // contact dirty.
                app.contentResolver.update(RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").build(),
                    ContentValues().apply { put(RawContacts.SOURCE_ID, "${server.url}${server.book}$uid.vcf") }, "_id = ?", arrayOf(id.toString()))
            }
            googleContact("Иван", "+79001110000")
            copy(open())
            val names = repo.getContactsForAccount("ru.zenlalia.yasync", "user@yandex.ru").map { it.displayName }.sorted()
            assertEquals(listOf("Иван", "Олег"), names)
            // The duplicate linked to o2 is removed locally and on the server, and the card for o1
            // is kept.
            assertEquals(setOf("${server.book}o1.vcf"), server.cards.keys)
        } finally {
            server.stop()
        }
    }
}
