package app.calllog

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.zenlalia.yasync.R

/** The views of callog_activity, the transfer wizard's contact list. */
class TransferListBinding(val root: View) {
    val contactList: RecyclerView = root.findViewById(R.id.contact_list)
    /**
     * The same view as contactList under a second name; setting an adapter through either sets it
     * for both.
     */
    val recyclerView: RecyclerView = contactList
    val statusText: TextView = root.findViewById(R.id.status_text)
    val cancelButton: Button = root.findViewById(R.id.cancel_button)
    val transferButton: Button = root.findViewById(R.id.transfer_button)

    companion object {
        fun bind(view: View) = TransferListBinding(view)
    }
}
