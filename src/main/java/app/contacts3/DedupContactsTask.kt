package app.contacts3

import android.app.ProgressDialog
import android.content.pm.ActivityInfo
import android.view.WindowManager
import android.widget.Toast
import app.contacts.ContactRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zenlalia.yasync.ui.ContactsMainActivity

/**
 * Removes duplicate contacts of the app's account behind the blocking progress dialog, then lets
 * the screen turn and sleep again. The removed duplicates are marked deleted, so the next sync
 * deletes them on the server too.
 */
class DedupContactsTask(
    private val activity: ContactsMainActivity,
    private val dialog: ProgressDialog,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        dialog.setMessage("Поиск дубликатов...")
        // Any exception maps to -1, so the toast reports an error instead of a count.
        val removed = try {
            withContext(Dispatchers.IO) { ContactRepository(activity).removeDuplicateContacts() }
        } catch (e: Exception) {
            -1
        }
        // Reached on success and failure alike, so the dialog, orientation and keep-screen-on flag
        // are released either way.
        dialog.dismiss()
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val message = if (removed < 0) "Ошибка удаления дубликатов" else "Удалено дубликатов: $removed"
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
