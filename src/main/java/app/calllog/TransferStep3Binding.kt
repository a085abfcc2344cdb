package app.calllog

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import ru.zenlalia.yasync.R

/** The views of fragment_transfer_step3, the migration step; its steps name them title, detail and progress too. */
class TransferStep3Binding(val root: View) {
    val messageText: TextView = root.findViewById(R.id.message_text)
    val statusText: TextView = root.findViewById(R.id.status_text)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    /**
     * Aliases of the three views above, not new views: writing title changes messageText, and so
     * on.
     */
    val title: TextView = messageText
    val detail: TextView = statusText
    val progress: ProgressBar = progressBar

    companion object {
        fun bind(view: View) = TransferStep3Binding(view)
    }
}
