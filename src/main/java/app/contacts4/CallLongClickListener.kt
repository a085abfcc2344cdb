package app.contacts4

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.contacts2.CallLogEntry
import app.draterix.MultiTypeAdapter

/** A long press on a call row hands the call to the adapter's callback (the delete dialog). */
class CallLongClickListener(private val adapter: RecyclerView.Adapter<*>, private val call: CallLogEntry, private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        @Suppress("UNCHECKED_CAST")
        ((adapter as MultiTypeAdapter).callback as (Any?) -> Any?)(call)
        // Returns true so the long press is consumed and no ordinary click follows.
        return true
    }
}
