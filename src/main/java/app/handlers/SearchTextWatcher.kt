package app.handlers

import android.text.Editable
import android.text.TextWatcher
import ru.zenlalia.yasync.ui.contactlist.ContactListActivity

/** Filters the contact list as the search text changes. */
class SearchTextWatcher(private val activity: ContactListActivity, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    /**
     * Filters only once the edit is applied; the two other hooks do nothing.
     */
    override fun afterTextChanged(s: Editable?) = activity.filterContacts()
}
