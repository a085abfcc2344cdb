/*
 * Downloads the chosen file's bytes through the activity's cloud provider and returns the
 * provider's result unchanged.
 */
package app.draterix

import disk.FileInfo
import disk.CloudResult
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity

class FetchBackupTask(private val activity: RestoreWizardActivity, private val selectedFile: FileInfo) {
    suspend fun run(): CloudResult<ByteArray> {
        val cloudRepository = activity.cloudProvider.value
        return cloudRepository.download(selectedFile.path)
    }
}
