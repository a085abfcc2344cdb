/*
 * Caches the name and size views of a backup row and sends clicks on the whole row to a
 * PayloadClickListener built with code 1, the adapter and this holder.
 */
package app.draterix

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.handlers.PayloadClickListener
import ru.zenlalia.yasync.R

class BackupViewHolder(adapter: MultiTypeAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.tvBackupName)
    val sizeView: TextView = view.findViewById(R.id.tvBackupSize)
    init { view.setOnClickListener(PayloadClickListener(1, adapter, this)) }
}
