package app.draterix

import app.contacts2.ContactTransferCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zenlalia.yasync.ui.wizard.TransferWizardActivity

/**
 * The migration: removes duplicates in the app's account, copies the chosen contacts into it,
 * turns the source's Google groups into tags, then hands the figures to the summary step. The
 * copies have no server id yet, so the next sync uploads them.
 */
internal class TransferPipeline(
    private val fragment: TransferStep3Fragment,
    private val dstName: String,
    private val activity: TransferWizardActivity,
    private val contacts: List<Long>,
) {
    suspend fun run() {
        DedupProgressUpdater(fragment).update()
        val duplicates = withContext(Dispatchers.IO) { fragment.removeDuplicates() }
        // Stored first, so the summary has it even when nothing is chosen.
        activity.duplicatesRemoved = duplicates
        if (contacts.isEmpty()) {
            // With nothing chosen, the step only tells how many duplicates went.
            DuplicatesRemovedUi(fragment, duplicates)()
        } else {
            CopyStartUi(fragment, contacts, duplicates)()
            // Ids taken before the copy, so the count below ignores contacts already there.
            val before = withContext(Dispatchers.IO) { fragment.queryRawContactIds() }
            withContext(Dispatchers.IO) {
                ContactTransferCoroutine(contacts, fragment.repo, dstName, ForwardingInvoker(0, fragment)).run()
            }
            // Copied counts only raw contact ids absent before: 10 chosen and 8 new ids give 8
            // copied and 2 failed.
            val copied = withContext(Dispatchers.IO) { fragment.queryRawContactIds() }.count { it !in before }
            activity.copiedCount = copied
            activity.failedCount = contacts.size - copied
            CopyProgressUi(fragment, copied, contacts.size)()
            fragment.log("Скопировано: $copied из ${contacts.size}")
        }
        // Runs whether or not anything was copied; accountName must be set for a Google source, or
        // the !! throws.
        if (activity.accountType == "com.google") {
            GroupsToTagsUi(fragment)()
            activity.taggedCount = withContext(Dispatchers.IO) { GoogleTagEnricher(fragment, activity.accountName!!)() }
        }
        fragment.releaseWakeLock()
        activity.showNextStep()
    }
}
