package app.calls

import androidx.recyclerview.widget.RecyclerView
import app.calllog.CallLogRowBinding

/** A call log row, with the adapter that shows it. */
class CallLogViewHolder(val adapter: RecyclerView.Adapter<*>, val binding: CallLogRowBinding) : RecyclerView.ViewHolder(binding.root)
