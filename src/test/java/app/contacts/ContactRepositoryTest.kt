package app.contacts

import android.content.Context
import android.provider.ContactsContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppTest
import ru.zenlalia.yasync.AppFixture.contact

@RunWith(RobolectricTestRunner::class)
class ContactRepositoryTest : AppTest() {
    private lateinit var repo: ContactRepository

    @Before
    fun setUp() {
        repo = ContactRepository(AppFixture.start())
    }

    @Test
    fun insertedContactReadsBackInListsAndDetail() {
        val id = repo.insertRawContact(contact("Анна", "Смирнова", "+7 912 000-11-22", email = "anna@ya.ru", tags = listOf("work")))
        val full = repo.getContact(id)!!
        assertEquals("Анна Смирнова", full.displayName)
        assertEquals(listOf("+7 912 000-11-22"), full.phones.map { it.number })
        assertEquals("anna@ya.ru", full.emails.single().address)
        assertEquals(listOf("work"), full.tags)
        assertEquals(listOf(id), repo.getAllContacts(emptySet(), includeAnnotation = false, true).map { it.rawContactId })
        assertEquals(listOf(id), repo.getContactsForAccount("ru.zenlalia.yasync", "user@yandex.ru").map { it.rawContactId })
        assertEquals(listOf(id), repo.getContactsByTag("work").map { it.rawContactId })
        // "2552" is not in the number's digits. It matches the given name typed on a keypad (А on
        // 2, Н on 5).
        assertEquals(listOf(id), repo.findByNumberPrefix("2552").map { it.rawContactId })
        // "91200" matches the start of the normalized number, the ten digits after +7.
        assertEquals(listOf(id), repo.findByNumberPrefix("91200").map { it.rawContactId })
    }

    @Test
    fun updateTagsUntaggedAndFavouritesOrder() {
        val a = repo.insertRawContact(contact("Борис", null, "111", favorite = true))
        val b = repo.insertRawContact(contact("Вера", null, "222", favorite = true))
        // The update replaces the phones outright, and they keep the order given.
        repo.updateRawContact(a, contact("Борис", "Орлов", "111", "333", favorite = true))
        assertEquals(listOf("111", "333"), repo.getContact(a)!!.phones.map { it.number })
        // The untagged list is in name order, Борис before Вера.
        assertEquals(listOf(a, b), repo.getUntaggedContacts().map { it.rawContactId })
        repo.addTag(a, "friends")
        // Adding the same tag twice still leaves one tag with one contact.
        repo.addTag(a, "friends")
        assertEquals(1, repo.getAllTags().single().contactCount)
        assertEquals(listOf(b), repo.getUntaggedContacts().map { it.rawContactId })
        repo.context.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE).edit()
            .putString("favorites_custom_order", "$b,$a").apply()
        assertEquals(listOf(b, a), repo.getFavorites(repo.context).map { it.rawContactId })
        val sidebar = repo.getSidebarItems()
        assertEquals(listOf("Все контакты (Яндекс)", "Избранное"), sidebar.map { it.title })
        assertEquals(listOf(2, 2), sidebar.map { it.contactCount })
    }

    @Test
    fun untaggedContactsAreListedPastSQLitesLimitOnBoundValuesInNameOrder() {
        // 32767 is SQLite's default cap on bound values in one statement. The untagged query must
        // not bind one value per contact.
        val count = 32767
        repo.contentResolver.bulkInsert(ContactsContract.RawContacts.CONTENT_URI, Array(count) { i ->
            android.content.ContentValues().apply {
                put(ContactsContract.RawContacts.ACCOUNT_TYPE, "ru.zenlalia.yasync")
                put(ContactsContract.RawContacts.ACCOUNT_NAME, "user@yandex.ru")
                // Names are inserted in reverse (the first row is "c32766"), so "c00000" coming
                // first shows sorting by name, not by insertion.
                put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, "c%05d".format(count - 1 - i))
            }
        })
        val untagged = repo.getUntaggedContacts()
        assertEquals(count, untagged.size)
        assertEquals("c00000", untagged.first().displayName)
    }

    @Test
    fun excludedAccountsAndPhoneFormats() {
        val id = repo.insertRawContact(contact("Глеб", null, "444"))
        repo.context.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE).edit()
            .putStringSet("excluded_accounts", setOf("ru.zenlalia.yasync:user@yandex.ru")).apply()
        assertEquals(emptyList<Long>(), repo.getVisibleContacts(repo.context).map { it.rawContactId })
        assertEquals(listOf(id), repo.getContactsForAccount("ru.zenlalia.yasync", "user@yandex.ru").map { it.rawContactId })
        // Both formats reduce to the ten digits after the country code.
        assertEquals(listOf("9123456789", "9123456789"), listOf("+7 (912) 345-67-89", "912 345-67-89").map(ContactRepository::normalizePhone))
    }

    @Test
    fun duplicatesKeepTheSyncedOrRicherContact() {
        val plain = repo.insertRawContact(contact("Дина", null, "555"))
        // Differs from "Дина" only in case and a trailing space, yet it counts as a duplicate. Its
        // email makes it the richer one, so it is kept.
        val richer = repo.insertRawContact(contact("дина ", null, "555", email = "d@ya.ru"))
        val synced = repo.insertRawContact(contact("Ева", null))
        val copy = repo.insertRawContact(contact("Ева", null, "666", "777"))
        repo.contentResolver.update(ContactsContract.RawContacts.CONTENT_URI,
            android.content.ContentValues().apply { put(ContactsContract.RawContacts.SOURCE_ID, "uid-1") },
            "_id = ?", arrayOf(synced.toString()))
        // Two are removed: the plain Дина, and the Ева copy that loses to the synced Ева despite
        // having more phones.
        assertEquals(2, repo.removeDuplicateContacts())
        assertEquals(setOf(richer, synced), repo.getVisibleContacts(repo.context).map { it.rawContactId }.toSet())
        assertNull(repo.getVisibleContacts(repo.context).find { it.rawContactId == plain || it.rawContactId == copy })
    }
}
