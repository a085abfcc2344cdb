/*
 * Fetches the backup file list from the cloud provider off the main thread, keeps only .vcf files,
 * sorts them and shows them in the activity's list, with a toast when nothing is found or the load
 * fails.
 */
package app.draterix

import android.util.Log
import android.view.View
import android.widget.Toast
import app.ui.callbacks.ActionHandler
import disk.FileInfo
import disk.SuccessResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity

suspend fun loadBackupsTask(activity: RestoreWizardActivity) {
    try {
        val result = withContext(Dispatchers.IO) { activity.cloudProvider.value.listFiles("app:/backups") }
        if (result is SuccessResult<List<FileInfo>>) {
            // A success with null data is handled like an empty folder.
            val list = (result.data ?: emptyList())
                .filter { it.name.endsWith(".vcf") }
                .sortedWith(BackupDateComparator(0))

            if (list.isEmpty()) {
                Toast.makeText(activity, "Бэкапы не найдены", Toast.LENGTH_SHORT).show()
            } else {
                activity.rvBackups.adapter = MultiTypeAdapter(list, ActionHandler(2, activity), 0)
            }
        } else {
            Toast.makeText(activity, "Ошибка сети", Toast.LENGTH_SHORT).show()
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it stops the coroutine instead of being reported as a
        // network error.
        throw e
    } catch (e: Exception) {
        Log.e("RestoreWizard", "Ошибка загрузки списка бэкапов", e)
        Toast.makeText(activity, "Ошибка сети", Toast.LENGTH_SHORT).show()
    } finally {
        // Runs on every path, cancellation included, so the progress bar is hidden however the
        // load ends.
        activity.progressBar.visibility = View.GONE
    }
}
