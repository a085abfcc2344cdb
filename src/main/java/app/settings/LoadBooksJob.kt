package app.settings

import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.zenlalia.yasync.settings.SettingsActivity

/** Lists the server's address books for the choice; the first entry goes back to automatic choice. */
suspend fun loadBooks(activity: SettingsActivity) {
    try {
        val books = activity.contactsServer.value.listAddressBooks()
        // Index 0 is automatic choice, so book i sits at index i + 1; books without a display name
        // show their URL.
        val labels = listOf("Автовыбор") + books.map { it.displayName ?: it.url }
        MaterialAlertDialogBuilder(activity)
            .setTitle("📚 Адресная книга")
            .setItems(labels.toTypedArray(), DialogClickHandler(activity, listOf(null) + books))
            .show()
    } catch (e: Exception) {
        Toast.makeText(activity, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        // Runs on success and failure alike, so the button is always re-enabled and relabelled.
        activity.binding.booksButton.isEnabled = true
        activity.binding.booksButton.text = "📚 Адресная книга"
    }
}
