package app.calls

import android.content.DialogInterface

/** Puts a swiped call row back when its delete dialog is dismissed. */
class DialogCancelListener(private val fragment: DialerFragment) : DialogInterface.OnCancelListener {
    /**
     * Runs on back or an outside touch, not when a button dismisses the dialog.
     */
    override fun onCancel(dialog: DialogInterface?) = fragment.resetState()
}
