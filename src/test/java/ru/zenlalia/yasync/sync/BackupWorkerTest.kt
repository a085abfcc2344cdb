package ru.zenlalia.yasync.sync

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.auth.SecureTokenStore
import app.contacts.ContactRepository
import app.sync.BackupStatusStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppTest
import stubs.DiskServerStub
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class BackupWorkerTest : AppTest() {
    /**
     * The stub accepts only "disk-token"; a new one is started for each test and stopped after it.
     */
    private val disk = DiskServerStub("disk-token").start()

    @After
    fun stopDisk() = disk.stop()

    private fun runBackup(token: String): ListenableWorker.Result {
        val app = AppFixture.start()
        // The token goes straight into the store's preferences, so any other value is refused by
        // the disk stub.
        SecureTokenStore(app).preferences.edit().putString("access_token", token).apply()
        val repo = ContactRepository(app)
        repo.insertRawContact(AppFixture.contact("Анна", "Смирнова", "+79120001122"))
        repo.insertRawContact(AppFixture.contact("Борис", "Орлов", "+79120003344"))
        val executor = Executors.newSingleThreadExecutor()
        // Parameters are built by hand; the last two callbacks throw if the worker ever invokes
        // them.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> TODO() }, { _, _, _ -> TODO() })
        return runBlocking { BackupWorker(app, params).doWork() }
    }

    @Test
    fun backupWritesTodaysFileAndRotatesOldOnes() {
        val today = LocalDate.now()
        // Nine earlier backups, one per day from 1 to 9 days ago, named with yyyyMMdd dates.
        val old = (1..9L).map { "app:/backups/contacts_backup_${today.minusDays(it).format(DateTimeFormatter.BASIC_ISO_DATE)}.vcf" }
        old.forEach { disk.file(it).apply { parentFile.mkdirs(); writeText("BEGIN:VCARD\nEND:VCARD\n") } }
        assertEquals(ListenableWorker.Result.success(), runBackup("disk-token"))
        val backup = disk.file("app:/backups/contacts_backup_${today.format(DateTimeFormatter.BASIC_ISO_DATE)}.vcf").readText()
        assertTrue(backup.contains("FN:Анна Смирнова") && backup.contains("TEL;TYPE=CELL:+79120003344"))
        // Only the six most recent old files survive (1 to 6 days ago); the files from days 7 to 9
        // are deleted.
        assertEquals(listOf(true, true, true, true, true, true, false, false, false), old.map { disk.file(it).exists() })
        assertEquals("done", BackupStatusStore(AppFixture.app).preferences().getString("status", null))
    }

    @Test
    fun diskRefusalIsReportedAsError() {
        // A refused upload ends in retry, not failure, and the status store keeps "error" with a
        // non-blank message.
        assertEquals(ListenableWorker.Result.retry(), runBackup("wrong-token"))
        val status = BackupStatusStore(AppFixture.app).preferences()
        assertEquals("error", status.getString("status", null))
        assertFalse(status.getString("message", "").isNullOrBlank())
    }
}
