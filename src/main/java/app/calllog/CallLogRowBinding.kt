package app.calllog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.zenlalia.yasync.R

/** The views of item_call_log, a row of the call log and of one number's call history. */
class CallLogRowBinding(val root: View) {
    /**
     * Looked up once when a row view is made, so binding a recycled row does no view searches.
     */
    val icon: ImageView = root.findViewById(R.id.icon)
    val nameView: TextView = root.findViewById(R.id.name_view)
    val dateView: TextView = root.findViewById(R.id.date_view)
    val durationView: TextView = root.findViewById(R.id.duration_view)
    val callButton: View = root.findViewById(R.id.call_button)

    companion object {
        fun bind(view: View) = CallLogRowBinding(view)
    }
}
