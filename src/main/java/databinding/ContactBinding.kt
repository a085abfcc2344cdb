package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ru.zenlalia.yasync.R

/** The views of activity_contact_list that the contact list and tag contacts screens use. */
class ContactBinding(val root: View) {
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val searchInput: EditText = root.findViewById(R.id.search_input)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val emptyView: View = root.findViewById(R.id.empty_view)
    /**
     * The same view as emptyView, for callers that use this name.
     */
    val emptyText: View get() = emptyView
    val fab: FloatingActionButton = root.findViewById(R.id.fab)

    companion object {
        // Inflated without a parent and not attached; the caller attaches root itself.
        fun inflate(inflater: LayoutInflater) = ContactBinding(inflater.inflate(R.layout.activity_contact_list, null, false))
    }
}
