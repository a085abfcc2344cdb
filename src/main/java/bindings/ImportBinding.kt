package bindings

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import ru.zenlalia.yasync.R

/** The views of activity_import, the import screen. */
class ImportBinding(val root: LinearLayout) {
    /**
     * Each view is looked up once, here; a missing id fails at construction, as the properties are
     * non-null.
     */
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val sourceLabel: TextView = root.findViewById(R.id.source_label)
    val googleButton: Button = root.findViewById(R.id.google_button)
    val localButton: Button = root.findViewById(R.id.local_button)
    val selectAllButton: Button = root.findViewById(R.id.select_all_button)
    val selectedCountText: TextView = root.findViewById(R.id.selected_count_text)
    val contactsList: RecyclerView = root.findViewById(R.id.contacts_list)
    val emptyText: TextView = root.findViewById(R.id.empty_text)
    /**
     * Typed as View, so the progress_bar view may be of any view class.
     */
    val progressBar: View = root.findViewById(R.id.progress_bar)
    val importButton: Button = root.findViewById(R.id.import_button)

    companion object {
        // Inflated without a parent and not attached, so the caller attaches root itself; the cast
        // fails unless the layout's root is a LinearLayout.
        fun inflate(inflater: LayoutInflater) =
            ImportBinding(inflater.inflate(R.layout.activity_import, null, false) as LinearLayout)
    }
}
