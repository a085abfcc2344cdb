package adapters

import android.content.Intent
import android.view.View
import ru.zenlalia.yasync.ui.contactlist.ContactListActivity
import ru.zenlalia.yasync.ui.edit.ContactEditActivity

/** The contact list's buttons: 0 is back, 1 (the FAB) opens the editor for a new contact. */
class ContactListClickListener(private val activity: ContactListActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any kind other than 0 opens the editor, not only 1; the editor starts with no extras.
        when (kind) {
            0 -> activity.finish()
            else -> activity.startActivity(Intent(activity, ContactEditActivity::class.java))
        }
    }
}
