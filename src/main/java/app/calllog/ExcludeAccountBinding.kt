package app.calllog

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import ru.zenlalia.yasync.R

/** The views of fragment_transfer_done, with the choice to hide the source account afterwards. */
class ExcludeAccountBinding(val root: View) {
    val title: TextView = root.findViewById(R.id.title)
    val summaryText: TextView = root.findViewById(R.id.summary_text)
    val excludeCheckBox: CheckBox = root.findViewById(R.id.exclude_check_box)
    val button: Button = root.findViewById(R.id.button)

    companion object {
        // Wraps a view inflated elsewhere; all four ids must be in that view's layout.
        fun bind(view: View) = ExcludeAccountBinding(view)
    }
}
