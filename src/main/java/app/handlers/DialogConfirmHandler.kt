package app.handlers

import android.content.DialogInterface
import android.provider.CallLog
import android.provider.ContactsContract
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.calls.DialerFragment
import app.contacts2.CallLogEntry
import app.contacts2.CallLogGroup
import app.contacts2.ContactBrief
import kotlinx.coroutines.launch
import ru.zenlalia.yasync.settings.SettingsActivity
import ru.zenlalia.yasync.ui.dialer.ContactCallHistoryActivity
import ru.zenlalia.yasync.ui.trash.TrashActivity

/**
 * The confirm button of a dialog: 2 deletes a trashed contact for good, 6 saves a typed default
 * group, 7 deletes one call, 8 deletes every call of a number.
 */
class DialogConfirmHandler(private val kind: Int, private val target: Any, private val payload: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            2 -> {
                val activity = target as TrashActivity
                val contact = payload as ContactBrief
                val uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()
                // As the sync adapter, the raw contact is removed outright instead of only being
                // flagged DELETED for a later sync.
                activity.repo.contentResolver.delete(uri, "${ContactsContract.RawContacts._ID} = ?", arrayOf(contact.rawContactId.toString()))
                // The id also leaves the trash list, which the sync uses to skip trashed contacts.
                activity.repo.saveTrashIds(activity.repo.getTrashIds() - contact.rawContactId)
                Toast.makeText(activity, "«${contact.displayName}» удалён навсегда", Toast.LENGTH_SHORT).show()
                // Refreshes only after the delete and the trash list update, so the contact is
                // gone from the list.
                activity.refresh()
            }
            6 -> {
                val input = target as EditText
                val activity = payload as SettingsActivity
                val name = input.text.toString().trim()
                // Blank or whitespace-only input changes nothing and shows no message.
                if (name.isNotBlank()) {
                    // Saving runs in a coroutine; the label and toast update at once without
                    // waiting for it.
                    activity.lifecycleScope.launch { activity.controller.setDefaultContactGroup(name) }
                    activity.binding.defaultGroupValue.text = "📂 $name"
                    Toast.makeText(activity, "Группа по умолчанию: $name", Toast.LENGTH_SHORT).show()
                }
            }
            7 -> {
                val activity = target as ContactCallHistoryActivity
                val entry = payload as CallLogEntry
                activity.contentResolver.delete(CallLog.Calls.CONTENT_URI, "${CallLog.Calls._ID} = ?", arrayOf(entry.id.toString()))
                // The shown list is trimmed by id instead of being reloaded from the call log.
                activity.items.removeAll { it.id == entry.id }
                activity.adapter?.notifyDataSetChanged()
            }
            else -> {
                // Every kind not matched above, including 8, lands here.
                val fragment = target as DialerFragment
                val group = payload as CallLogGroup
                // Only rows whose NUMBER equals the group's number exactly are deleted; a number
                // stored in another format stays.
                fragment.requireContext().contentResolver.delete(CallLog.Calls.CONTENT_URI, "${CallLog.Calls.NUMBER} = ?", arrayOf(group.number))
                Toast.makeText(fragment.requireContext(), "Вызовы удалены", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
