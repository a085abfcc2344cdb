/*
 * Restores contacts from a cloud backup in three stages: download on the IO dispatcher, vCard
 * parsing on the Default dispatcher, then writing the contacts on IO again. Status text and
 * progress are updated between these stages on the caller's context, so run must be started from
 * the main thread. Any exception ends the run with an error status.
 */
package app.draterix

import android.accounts.AccountManager
import android.util.Log
import disk.FileInfo
import disk.SuccessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity

class RestoreContactsTask(private val activity: RestoreWizardActivity, private val selectedFile: FileInfo) {
    suspend fun run() {
        try {
            val cloudResult = withContext(Dispatchers.IO) {
                FetchBackupTask(activity, selectedFile).run()
            }
            when (cloudResult) {
                is SuccessResult<*> -> {
                    // A success with null data returns without changing the status text.
                    val fileBytes = cloudResult.data as ByteArray? ?: return
                    val vcardText = String(fileBytes, Charsets.UTF_8)

                    activity.tvRestoreStatus.text = "Распаковка контактов..."
                    val importedContacts = withContext(Dispatchers.Default) { VCardParseTask(activity, vcardText).run() }

                    if (importedContacts.isEmpty()) {
                        activity.tvRestoreStatus.text = "Файл пуст или поврежден (нет контактов)."
                        return
                    }

                    // Example: three parsed contacts give a bar maximum of 3. The bar is filled
                    // completely at the end, whatever count was restored.
                    activity.progressRestore.max = importedContacts.size
                    activity.progressRestore.progress = 0

                    val am = AccountManager.get(activity)
                    val accounts = am.getAccountsByType("ru.zenlalia.yasync")
                    // Contacts go to the first account of this type. If there is none, the fixed
                    // local label is used as the account name.
                    val targetAccountName = if (accounts.isEmpty()) "Локальный Телефон" else accounts[0].name

                    val totalRestored = Ref.IntRef()
                    withContext(Dispatchers.IO) {
                        restoreBackupsJob(importedContacts, activity, targetAccountName, totalRestored)
                    }

                    activity.tvRestoreStatus.text = "Готово! Восстановлено ${totalRestored.element} контактов."
                    activity.progressRestore.progress = importedContacts.size
                }
                else -> activity.tvRestoreStatus.text = "Ошибка скачивания файла!"
            }
        } catch (e: Exception) {
            Log.e("RestoreWizard", "Ошибка процесса восстановления", e)
            activity.tvRestoreStatus.text = "Процесс прерван из-за ошибки."
        }
    }
}
