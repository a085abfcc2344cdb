package dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import compat.AlertParams

/** Builds an alert dialog from its [params] and buttons. */
class AlertDialogBuilder(private val context: Context) {
    val params = AlertParams()
    private var positive: Pair<CharSequence, DialogInterface.OnClickListener?>? = null
    private var negative: Pair<CharSequence, DialogInterface.OnClickListener?>? = null

    /**
     * A second call replaces the earlier button.
     */
    fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener?) = apply { positive = text to listener }

    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener?) = apply { negative = text to listener }

    fun show(): AlertDialog {
        // The title is always passed, even when null.
        val builder = MaterialAlertDialogBuilder(context).setTitle(params.title)
        params.message?.let { builder.setMessage(it) }
        params.items?.let { builder.setItems(it, params.onClickListener) }
        positive?.let { builder.setPositiveButton(it.first, it.second) }
        negative?.let { builder.setNegativeButton(it.first, it.second) }
        // Builds and shows at once; the returned dialog is already on screen.
        return builder.show()
    }
}
