package compat

import android.content.DialogInterface

/** What an alert dialog shows: title, message or a list of items with their click handler. */
class AlertParams {
    var title: CharSequence? = null
    var message: CharSequence? = null
    var items: Array<CharSequence>? = null
    /**
     * Receives item taps; the index is the position in items.
     */
    var onClickListener: DialogInterface.OnClickListener? = null
}
