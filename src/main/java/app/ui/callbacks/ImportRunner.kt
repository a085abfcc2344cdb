/*
 * Runs the import loop on the IO dispatcher, then updates the import screen: hides the progress
 * bar, re-enables the button, reports both counts, and closes the screen if anything succeeded.
 */
package app.ui.callbacks

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zenlalia.yasync.ui.importui.ImportActivity

internal suspend fun ImportRunner(activity: ImportActivity) {
    val imported = Ref.IntRef()
    val failed = Ref.IntRef()
    withContext(Dispatchers.IO) {
        ContactImporter(activity, imported, failed)
    }
    (activity.binding.progressBar as ProgressBar).visibility = View.GONE
    activity.binding.importButton.isEnabled = true
    Toast.makeText(
        activity,
        "Импортировано: $imported${if (failed.element > 0) ", ошибок: $failed" else ""}",
        Toast.LENGTH_LONG,
    ).show()
    // With 0 imported and 3 failed, the activity stays open so the user can retry.
    if (imported.element > 0) activity.finish()
}
