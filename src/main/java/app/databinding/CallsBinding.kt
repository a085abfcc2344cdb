package app.databinding

import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.zenlalia.yasync.R

/** The views of fragment_dialer that the dialer tab uses. */
class CallsBinding(val root: View) {
    val callLogList: RecyclerView = root.findViewById(R.id.call_log_list)
    val searchResultsList: RecyclerView = root.findViewById(R.id.search_results_list)
    val messageText: TextView = root.findViewById(R.id.message_text)
    /**
     * historyList and emptyView are second names for callLogList and messageText, not separate
     * views; hiding one hides the other.
     */
    val historyList: RecyclerView = callLogList
    val emptyView: TextView = messageText
    val dialpadContainer: View = root.findViewById(R.id.dialpad_container)
    val digitsPanel: View = root.findViewById(R.id.digits_panel)
    val digitsText: TextView = root.findViewById(R.id.digits_text)
    val backspaceButton: View = root.findViewById(R.id.backspace_button)
    val clearButton: View = root.findViewById(R.id.clear_button)
    val hideDialpadButton: View = root.findViewById(R.id.hide_dialpad_button)
    val callButton: View = root.findViewById(R.id.call_button)
    val dialpadGrid: GridLayout = root.findViewById(R.id.dialpad_grid)

    companion object {
        // Only wraps a view already inflated; nothing is inflated here.
        fun bind(view: View) = CallsBinding(view)
    }
}
