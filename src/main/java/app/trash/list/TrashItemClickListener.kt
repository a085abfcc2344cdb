/*
 * Handles taps on a trash row's buttons. Action 0 clears the DELETED flag on the contact's raw
 * contact through the contacts provider. If at least one row changed, it drops that id from the
 * repository's stored trash id set. It then shows a toast and refreshes the activity. Any other
 * action opens a confirmation dialog whose positive button is handled by DialogConfirmHandler with
 * code 2.
 */
package app.trash.list

import android.content.ContentValues
import android.provider.ContactsContract
import android.view.View
import android.widget.Toast
import app.contacts2.ContactBrief
import dialogs.AlertDialogBuilder
import app.handlers.DialogConfirmHandler
import ru.zenlalia.yasync.ui.trash.TrashActivity

class TrashItemClickListener(val activity: TrashActivity, val contact: ContactBrief, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> { // Restore
                val values = ContentValues()
                values.put(ContactsContract.RawContacts.DELETED, 0)
                // The CALLER_IS_SYNCADAPTER=true query parameter makes the provider treat this
                // write as coming from a sync adapter.
                val uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()
                val updated = activity.repo.contentResolver.update(uri, values, "${ContactsContract.RawContacts._ID} = ?", arrayOf(contact.rawContactId.toString()))
                // The stored trash ids change only when the provider reports an updated row, so
                // updated = 0 leaves the set as it was.
                if (updated > 0) {
                    val currentIds = activity.repo.getTrashIds().toMutableSet()
                    currentIds.remove(contact.rawContactId)
                    activity.repo.saveTrashIds(currentIds)
                }
                // The toast and the refresh run whether or not the update matched a row.
                Toast.makeText(activity, "«${contact.displayName}» восстановлен", Toast.LENGTH_SHORT).show()
                activity.refresh()
            }
            else -> { // Delete Permanently
                val builder = AlertDialogBuilder(activity)
                val params = builder.params
                params.title = "Удалить навсегда?"
                params.message = "«${contact.displayName}» будет удалён безвозвратно."
                builder.setPositiveButton("Удалить", DialogConfirmHandler(2, activity, contact))
                builder.setNegativeButton("Отмена", null)
                builder.show()
            }
        }
    }
}
