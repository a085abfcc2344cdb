package ru.zenlalia.yasync.ui.wizard

import app.auth.SecureTokenStore
import app.contacts.ContactRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppFixture.settle
import ru.zenlalia.yasync.AppTest
import stubs.DiskServerStub

@RunWith(RobolectricTestRunner::class)
class RestoreWizardTest : AppTest() {
    private val app = AppFixture.start()
    private val disk = DiskServerStub("disk-token").start()

    @After
    fun stopDisk() = disk.stop()

    private fun open(token: String): RestoreWizardActivity {
        // The token must be stored before setup, because the test only waits after setup for the
        // list to appear.
        SecureTokenStore(app).prefs.edit().putString("access_token", token).apply()
        return Robolectric.buildActivity(RestoreWizardActivity::class.java).setup().get()
    }

    @Test
    fun listsTheBackupsAndRestoresTheOneTapped() {
        // The first card ends its ORG line with \r\n and the others with \n, so the ORG and TITLE
        // check below also covers mixed line endings.
        disk.file("app:/backups/contacts_backup_20261201.vcf").apply { parentFile.mkdirs() }.writeText(
            "BEGIN:VCARD\nVERSION:3.0\nFN:Анна Смирнова\nN:Смирнова;Анна;;;\nTEL;TYPE=CELL:+79120003344\nORG:Рога\r\nTITLE:Директор\nEND:VCARD\n" +
                "BEGIN:VCARD\nVERSION:3.0\nFN:Борис\nN:;Борис;;;\nEND:VCARD\n")
        // Not a .vcf file, so the list below holds one backup.
        disk.file("app:/backups/notes.txt").writeText("x")
        val activity = open("disk-token")
        settle { activity.rvBackups.adapter != null }
        assertEquals(1, activity.rvBackups.adapter!!.itemCount)
        AppFixture.row(activity.rvBackups, 0).itemView.performClick()
        settle { activity.tvRestoreStatus.text.startsWith("Готово") }
        assertEquals(1, activity.viewAnimator.displayedChild)
        // The one backup holds two cards, so two contacts are restored.
        assertEquals("Готово! Восстановлено 2 контактов.", activity.tvRestoreStatus.text)
        val contacts = runBlocking(Dispatchers.IO) { ContactRepository(app).let { repo -> repo.getAllContacts(emptySet(), false, false).associate { it.displayName to repo.getContact(it.rawContactId) } } }
        assertEquals(setOf("Анна Смирнова", "Борис"), contacts.keys)
        assertEquals("Рога" to "Директор", contacts["Анна Смирнова"]!!.organization!!.let { it.company to it.title })
    }

    @Test
    fun aDiskErrorIsReported() {
        // The stub was started with "disk-token", and the test expects this token to fail with a
        // network error toast.
        val activity = open("wrong-token")
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Ошибка сети", ShadowToast.getTextOfLatestToast())
    }
}
