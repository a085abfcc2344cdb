/*
 * Bundles several unrelated one-argument callbacks into one function object: the kind picks a
 * branch, which casts the argument and the captured target to the types it expects. A mismatched
 * pairing fails with a ClassCastException at the cast. Most branches return Unit, but kind 19
 * returns an escaped string and kind 22 a Boolean. Any unlisted kind falls through to the
 * group-opening branch.
 */
package app.ui.callbacks

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import app.draterix.AccountPickerFragment
import app.contacts2.CallLogEntry
import app.contacts2.ContactBrief
import app.contacts2.ContactGroup
import app.groups.GroupsFragment
import app.handlers.DialogConfirmHandler
import app.metadata.VCardConverter
import com.google.android.material.snackbar.Snackbar
import disk.FileInfo
import kotlinx.coroutines.launch
import ru.zenlalia.yasync.ui.contactlist.ContactListActivity
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity
import ru.zenlalia.yasync.ui.dialer.ContactCallHistoryActivity
import ru.zenlalia.yasync.ui.importui.ImportActivity
import ru.zenlalia.yasync.ui.tags.TagContactsActivity
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity

// Shared one-argument callback; [kind] selects the behaviour, [target] is the captured receiver.
class ActionHandler(val kind: Int, val target: Any?) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        return when (kind) {
            0 -> { val contact = o as ContactBrief
                   val activity = target as ImportActivity
                   // Toggles membership of the raw contact id: if selected already holds 5,
                   // tapping contact 5 removes it and the count label drops by one; otherwise the
                   // id is added.
                   if (contact.rawContactId in activity.selected) activity.selected.remove(contact.rawContactId) else activity.selected.add(contact.rawContactId)
                   activity.binding.selectedCountText.text = "Выбрано: ${activity.selected.size}"
                   Unit }
            1 -> { val contact = o as ContactBrief
                   val activity = target as TagContactsActivity
                   val intent = Intent(activity, ContactDetailActivity::class.java)
                   intent.putExtra("raw_contact_id", contact.rawContactId)
                   activity.startActivity(intent)
                   Unit }
            2 -> { val file = o as FileInfo
                   val activity = target as RestoreWizardActivity
                   // The status view is shown and its text set before the download starts;
                   // lifecycleScope cancels the coroutine if the activity is destroyed.
                   activity.viewAnimator.setDisplayedChild(1)
                   activity.tvRestoreStatus.text = "Скачивание ${file.name}..."
                   activity.lifecycleScope.launch { activity.downloadAndRestore(file) }
                   Unit }
            3 -> { @Suppress("UNCHECKED_CAST")
                   val account = o as Pair<String, String>
                   val fragment = target as AccountPickerFragment
                   fragment.pendingItem = account
                   // Throws a NullPointerException if the fragment's binding is null; the button
                   // is enabled only once an account has been stored.
                   fragment.binding!!.button.isEnabled = true
                   Unit }
           19 -> with(VCardConverter) { (o as String).escapeValue() }
           21 -> {
               val tag = o as String
               val activity = target as ContactDetailActivity
               activity.repo.addTag(activity.rawContactId, tag)
               activity.populateContact()
               Snackbar.make(activity.binding.root, "Тег «$tag» добавлен", Snackbar.LENGTH_SHORT).show()
               Unit
           }
           // Equality predicate on call log ids, returning a Boolean rather than Unit.
           22 -> (o as CallLogEntry).id == (target as CallLogEntry).id
           23 -> {
               val entry = o as CallLogEntry
               val activity = target as ContactCallHistoryActivity
               // Nothing is removed here; the positive button hands the activity and entry to
               // DialogConfirmHandler, and the negative button has no listener.
               AlertDialog.Builder(activity)
                   .setTitle("Удаление")
                   .setMessage("Удалить эту запись из истории?")
                   .setPositiveButton("Удалить", DialogConfirmHandler(7, activity, entry))
                   .setNegativeButton("Отмена", null)
                   .show()
                   Unit
           }
            else -> { val group = o as ContactGroup
                      val fragment = target as GroupsFragment
                      val intent = Intent(fragment.requireContext(), ContactListActivity::class.java)
                      intent.putExtra("group_id", group.groupId)
                      intent.putExtra("group_title", group.title)
                      // Account extras are attached only for ids at or below -100, and each only
                      // when non-null: a group with id -100 gets them, one with id -99 does not.
                      if (group.groupId <= -100L) {
                          group.accountType?.let { intent.putExtra("EXTRA_ACCOUNT_TYPE", it) }
                          group.accountName?.let { intent.putExtra("EXTRA_ACCOUNT_NAME", it) }
                      }
                      fragment.startActivity(intent)
                      Unit }
        }
    }
}
