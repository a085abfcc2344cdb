/*
 * Makes a vCard backup of the contacts on the cloud disk and trims old backups. runBackup first
 * records a running state in BackupStatusStore. It then ensures the backups directory exists,
 * turns every non-deleted contact into vCard text and uploads it as one file named by today's
 * date. Next it lists the directory and deletes the paths BackupRotation.oldBackups picks. Each
 * exit records done or error in the store and returns success, retry or failure to WorkManager.
 */
package ru.zenlalia.yasync.sync

import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import core.BackupRotation
import app.sync.BackupStatusStore
import app.metadata.VCardConverter

import disk.CloudProvider
import disk.DiskFileManager
import disk.SuccessResult

import contacts.ContactsRepository

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Создаёт vCard-бэкап контактов на Яндекс.Диске и удаляет старые бэкапы.
 *
 * Путь на Диске: app:/backups/contacts_backup_<yyyyMMdd>.vcf
 */
class BackupWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams), KoinComponent {

    /**
     * Koin's inject() resolves these lazily, on first use inside runBackup, not when the worker is
     * built.
     */
    private val contactsRepository: ContactsRepository by inject()
    private val vCardFormatter: VCardConverter by inject()
    private val diskInitializer: DiskFileManager by inject()
    private val diskClient: CloudProvider by inject()

    override suspend fun doWork(): Result = runBackup()

    suspend fun runBackup(): Result {
        Log.d(TAG, "Старт создания бэкапа контактов...")
        // The running status, timestamp and empty message are written before any work, so a crash
        // later still leaves a recorded start time.
        val reporter = BackupStatusStore(applicationContext).also { i ->
            i.preferences().edit().apply {
                putString("status", "running")
                putLong("timestamp", System.currentTimeMillis())
                putString("message", "")
            }.apply()
            i
        }

        return try {
            val backupResult = diskInitializer.ensureBackupsDir()
            // A missing directory is treated as transient, so WorkManager reschedules the job
            // instead of giving up.
            if (!backupResult) {
                val msg = "Не удалось создать каталог бэкапов на Яндекс.Диске"
                Log.e(TAG, msg)
                reporter.setError(msg)
                return Result.retry()
            }

            val contacts = contactsRepository.getContacts()
            // With no contacts the job ends as success with count 0; nothing is uploaded and no
            // rotation runs.
            if (contacts.isEmpty()) {
                Log.w(TAG, "Нет контактов для бэкапа. Пропускаем.")
                reporter.setDone(0)
                return Result.success()
            }
            Log.d(TAG, "Считано ${contacts.size} контактов для бэкапа.")

            // Генерируем единый vCard файл вида:
            // concatenate всех vCard через перенос строки
            var count = 0
            // count covers only contacts not marked deleted. If every contact is deleted, an empty
            // file is still uploaded and 0 is reported.
            val vcardContent = buildString {
                contacts.forEach { contact ->
                    if (!contact.deleted) {
                        append(vCardFormatter.toVCard(contact, null))
                        append("\n")
                        count++
                    }
                }
            }

            val bytes = vcardContent.toByteArray(Charsets.UTF_8)
            Log.d(TAG, "Сгенерирован vCard бэкап, размер: ${bytes.size} байт.")

            // The yyyyMMdd pattern gives one name per day, so a second run on the same day
            // replaces that day's file through overwrite = true.
            val date = LocalDate.now().format(DATE_FORMATTER)
            val cloudPath = "$BACKUP_BASE_DIR/contacts_backup_$date.vcf"
            Log.d(TAG, "Загрузка файла на Диск: $cloudPath (${bytes.size} bytes)")
            val uploadResult = diskClient.upload(cloudPath, bytes, overwrite = true)

            // A failed upload returns retry before rotation, so old backups are never removed
            // unless a new one is stored.
            if (uploadResult is SuccessResult) {
                Log.d(TAG, "Бэкап успешно загружен: $cloudPath")
            } else {
                val errorMsg = "Ошибка загрузки: ${uploadResult.errorMessage}"
                Log.e(TAG, "Ошибка выгрузки бэкапа: $cloudPath — ${uploadResult.errorMessage}")
                reporter.setError(errorMsg)
                return Result.retry()
            }

            // The paths of the files in the backups directory.
            val allResult = diskClient.listFiles(BACKUP_BASE_DIR)
            // A failed listing skips rotation without error, and failed deletes are only logged.
            // Neither changes the job's success.
            if (allResult is SuccessResult) {
                val paths = allResult.data.map { it.path }
                // All listed paths and today's date go to BackupRotation, which decides which
                // paths to delete.
                val toDelete = BackupRotation.oldBackups(paths, LocalDate.now())
                for (oldPath in toDelete) {
                    val del = diskClient.delete(oldPath)
                    if (del is SuccessResult) {
                        Log.d(TAG, "Удалён старый бэкап (ротация): $oldPath")
                    } else {
                        Log.w(TAG, "Не удалось удалить старый бэкап: $oldPath")
                    }
                }
            }

            reporter.setDone(count)
            Result.success()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            // Unexpected exceptions end the job as failure, not retry, and the message is stored
            // for display.
            Log.e(TAG, "Критическая ошибка при создании бэкапа", e)
            reporter.setError("Критическая ошибка: ${e.message}")
            Result.failure()
        }
    }

    companion object {
        private const val TAG = "BackupWorker"

        private const val BACKUP_BASE_DIR = "app:/backups"

        @JvmField
        val DATE_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")
    }
}
