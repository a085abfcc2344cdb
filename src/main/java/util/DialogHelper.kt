package util

import android.content.Context
import android.widget.EditText
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Small dialogs shared by the screens. */
object DialogHelper {
    /** Asks for a tag name; [onConfirm] gets the text typed when the user confirms. */
    fun showTagInputDialog(context: Context, title: String, existing: List<String>, onConfirm: (String) -> Unit) {
        // The text is handed to onConfirm exactly as typed: it is not trimmed or checked, and it
        // may be empty. Cancel only closes the dialog.
        val input = EditText(context).apply { hint = "Название тега" }
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setView(input)
            .setPositiveButton("Добавить") { _, _ -> onConfirm(input.text.toString()) }
            .setNegativeButton("Отмена", null)
            .show()
    }
}
