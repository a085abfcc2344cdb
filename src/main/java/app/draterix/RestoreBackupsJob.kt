/*
 * Restores each contact through the activity's contact store, updating the wizard's status text
 * and progress bar on the main thread before each one.
 */
package app.draterix

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity
import java.util.UUID
import kotlin.jvm.internal.Ref

// restoredCount is shared with the caller, which reads it once all entries are processed
suspend fun restoreBackupsJob(
    contacts: List<Pair<String?, List<Any>>>,
    activity: RestoreWizardActivity,
    owner: String,
    restoredCount: Ref.IntRef
) {
    contacts.forEachIndexed { index, contact ->
        withContext(Dispatchers.Main) {
            // The index is zero-based, so the first entry reads "0 из N".
            activity.tvRestoreStatus.text = "Восстановление (${index} из ${contacts.size})"
            activity.progressRestore.progress = index
        }
        // Entries without an id get a random UUID.
        val uuid = contact.first ?: UUID.randomUUID().toString()
        val rows = contact.second
        // Empty entries are skipped and left out of the count.
        if (rows.isNotEmpty()) {
            activity.contactStore.value.restoreContacts(uuid, owner, null, rows)
            restoredCount.element++
        }
    }
}
