package app.sync

import android.accounts.Account
import android.content.ContentValues
import android.content.SyncResult
import android.provider.ContactsContract.RawContacts
import app.auth.SecureTokenStore
import app.contacts.ContactRepository
import app.settings.ConflictStrategy
import app.settings.SettingsController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppTest
import stubs.ContactsServerStub

@RunWith(RobolectricTestRunner::class)
class ContactSyncAdapterTest : AppTest() {
    /**
     * The stub accepts only these credentials. setUp stores the same app password so the sync can
     * authenticate.
     */
    private val server = ContactsServerStub("user@yandex.ru", "app-pass").start()
    private val account = Account("user@yandex.ru", "ru.zenlalia.yasync")
    private lateinit var repo: ContactRepository

    @Before
    fun setUp() {
        val app = AppFixture.start()
        SecureTokenStore(app).saveAppPassword("app-pass")
        repo = ContactRepository(app)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Runs one full sync on the IO dispatcher and blocks until it finishes.
     */
    private fun sync() = runBlocking(Dispatchers.IO) { ContactSyncAdapter.runSync(ContactSyncAdapter(AppFixture.app), account, SyncResult()) }

    private fun rename(rawId: Long, given: String) = repo.updateRawContact(rawId, AppFixture.contact(given, null, "111"))

    /**
     * Reads the FN line of every stored card. The names are sorted so that the map's order does
     * not matter.
     */
    private fun remoteNames() = server.cards.values.map { Regex("(?m)^FN:(.*)$").find(it.first)!!.groupValues[1] }.sorted()

    @Test
    fun phoneAndServerContactsMeetAndDeletesCross() {
        val local = repo.insertRawContact(AppFixture.contact("Анна", "Смирнова", "+79120001122"))
        server.put("srv-1", "BEGIN:VCARD\nVERSION:3.0\nUID:srv-1\nN:Орлов;Борис;;;\nFN:Борис Орлов\nTEL;TYPE=CELL:+79995556677\nEND:VCARD\n")
        sync()
        assertEquals(listOf("Анна Смирнова", "Борис Орлов"), remoteNames())
        val all = repo.getVisibleContacts(AppFixture.app)
        assertEquals(listOf("Анна Смирнова", "Борис Орлов"), all.map { it.displayName })
        assertEquals(0, repo.contentResolver.query(RawContacts.CONTENT_URI, arrayOf(RawContacts.DIRTY), "dirty = 1", null, null)!!.use { it.count })
        val stats = runBlocking { GlobalContext.get().get<SettingsController>().settingsFlow.first() }
        // Exactly one contact goes each way: the local one uploaded and the server one downloaded.
        assertEquals(listOf(1, 1, 1), listOf(stats.lastSyncContactCount, stats.lastSyncUploaded, stats.lastSyncDownloaded))
        assertTrue(AppFixture.app.openFileInput("sync_log.txt").reader().readText().contains("[SYNC]: Проверено 1, отправлено 1, загружено 1"))

        // Deletes the local contact on the phone and the server's card. The next sync must carry
        // each deletion to the other side, leaving both sides empty.
        repo.contentResolver.delete(RawContacts.CONTENT_URI, "_id = ?", arrayOf(local.toString()))
        server.cards.remove("${server.book}srv-1.vcf")
        sync()
        assertEquals(emptyList<String>(), remoteNames())
        assertEquals(emptyList<Long>(), repo.getVisibleContacts(AppFixture.app).map { it.rawContactId })
        assertNull(repo.getContact(local))
    }

    @Test
    fun conflictsFollowTheChosenStrategy() {
        val id = repo.insertRawContact(AppFixture.contact("Вера", null, "111"))
        sync()
        val href = server.cards.keys.single()
        // Rewrites N, FN and REV and gives a new ETag so the change is noticed. The default REV
        // lies far in the future, so the server side looks newer unless an older REV is passed.
        fun editServer(given: String, rev: String = "2999-01-01T00:00:00Z") = server.cards.compute(href) { _, old -> old!!.first.replace(Regex("(?m)^N:.*$"), "N:;$given;;;").replace(Regex("(?m)^FN:.*$"), "FN:$given").replace(Regex("(?m)^REV:.*$"), "REV:$rev") to "\"x${given.hashCode()}\"" }
        val settings = GlobalContext.get().get<SettingsController>()

        runBlocking { settings.setConflictStrategy(ConflictStrategy.KEEP_LOCAL) }
        rename(id, "Местная"); editServer("Серверная")
        sync()
        // KEEP_LOCAL: the phone's rename overwrites the server even though the server's REV is
        // newer.
        assertEquals(listOf("Местная"), remoteNames())

        runBlocking { settings.setConflictStrategy(ConflictStrategy.KEEP_REMOTE) }
        rename(id, "Снова местная"); editServer("Снова серверная")
        sync()
        // KEEP_REMOTE: the server's name replaces the local rename.
        assertEquals("Снова серверная", repo.getContact(id)!!.displayName)

        runBlocking { settings.setConflictStrategy(ConflictStrategy.NEWEST_WINS) }
        // The old REV makes the local edit the newer one, so NEWEST_WINS keeps it and sends it to
        // the server.
        rename(id, "Новейшая местная"); editServer("Старая серверная", "2000-01-01T00:00:00Z")
        sync()
        assertEquals(listOf("Новейшая местная"), remoteNames())
    }

    @Test
    fun syncWithoutAnAccountOnlySaysSo() {
        // With no account, the sync only writes a log line and sends nothing to the server.
        runBlocking { ContactSyncAdapter.runSync(ContactSyncAdapter(AppFixture.app), null, SyncResult()) }
        assertTrue(AppFixture.app.openFileInput("sync_log.txt").reader().readText().contains("нет аккаунта"))
        assertEquals(emptyMap<String, Pair<String, String>>(), server.cards.toMap())
    }
}
