package app.calls

import android.provider.CallLog
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.calllog.CallLogRowBinding
import app.contacts2.CallLogGroup
import ru.zenlalia.yasync.R

/** The dialer's recent calls, one row per number: tap opens it, the button calls, long press copies. */
class CallListAdapter(
    val items: MutableList<CallLogGroup>,
    private val onClick: (String, String?) -> Unit,
    private val onCall: (String) -> Unit,
    private val onCopy: (String) -> Unit,
) : RecyclerView.Adapter<CallLogViewHolder>() {

    fun addItems(newItems: List<CallLogGroup>) {
        val start = items.size
        items.addAll(newItems)
        // Notifies only the added range, so rows already shown are not rebound.
        notifyItemRangeInserted(start, newItems.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CallLogViewHolder(this, CallLogRowBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_call_log, parent, false)))

    override fun onBindViewHolder(holder: CallLogViewHolder, position: Int) {
        val group = items[position]
        val binding = holder.binding
        // Every type but outgoing and incoming shows the missed icon.
        binding.icon.setImageResource(when (group.latestType) {
            CallLog.Calls.OUTGOING_TYPE -> android.R.drawable.sym_call_outgoing
            CallLog.Calls.INCOMING_TYPE -> android.R.drawable.sym_call_incoming
            else -> android.R.drawable.sym_call_missed
        })
        // Reset on every bind, as a recycled row may have had it hidden.
        binding.nameView.visibility = View.VISIBLE
        // The count is shown only above one call: three calls give "Name (3)".
        binding.nameView.text = if (group.totalCalls > 1) "${group.name ?: group.number} (${group.totalCalls})" else group.name ?: group.number
        binding.dateView.text = DateUtils.getRelativeTimeSpanString(group.latestDate)
        // With a known name the duration view shows the number; otherwise it is blank, since the
        // name line already shows it.
        binding.durationView.text = if (group.name != null) group.number else ""
        binding.callButton.visibility = View.VISIBLE
        binding.callButton.setOnClickListener { onCall(group.number) }
        binding.root.setOnClickListener { onClick(group.number, group.name) }
        binding.root.setOnLongClickListener { onCopy(group.number); true }
    }
}
