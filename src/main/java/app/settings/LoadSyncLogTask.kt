/*
 * Shows the end of the sync log: it reads the last 300 lines of sync_log.txt, then on the main
 * thread sets the text and scrolls to the bottom.
 */
package app.settings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import ru.zenlalia.yasync.settings.SyncLogActivity

class LoadSyncLogTask(
    private val activity: SyncLogActivity,
) {

    suspend operator fun invoke() {
        val logFile = File(activity.filesDir, "sync_log.txt")
        val displayText = if (logFile.exists()) {
            FileInputStream(logFile).bufferedReader().use { reader ->
                reader.lineSequence().toList().takeLast(300).joinToString("\n")
            }
        } else {
            "Журнал пуст"
        }
        withContext(Dispatchers.Main) {
            // A file that exists but is empty also shows the empty-log message.
            activity.binding.textLog.text = displayText.ifEmpty { "Журнал пуст" }
            // Scroll to the end of the log once the text is laid out
            activity.binding.textLog.post {
                activity.binding.textLog.let { tv ->
                    val layout = tv.layout
                    if (layout != null) {
                        // The scroll offset is the bottom of the last line minus the view height.
                        // For example, 2000 px of text in a 600 px view scrolls to 1400, and text
                        // shorter than the view is held at 0.
                        val scrollAmount: Int = layout.getLineTop(layout.lineCount) - tv.height
                        tv.scrollTo(0, if (scrollAmount > 0) scrollAmount else 0)
                    }
                }
            }
        }
    }
}
