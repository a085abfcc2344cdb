/*
 * Caches a list row's checkbox, two text lines and icon, found by the platform's standard view
 * ids, so binding code avoids repeated findViewById calls.
 */
package app.draterix

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val checkBox: CheckBox = itemView.findViewById(android.R.id.checkbox)
    val primaryText: TextView = itemView.findViewById(android.R.id.text1)
    val secondaryText: TextView = itemView.findViewById(android.R.id.text2)
    val icon: ImageView = itemView.findViewById(android.R.id.icon)
}
