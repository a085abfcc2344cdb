/*
 * Holds the two text lines of the platform's two-line list item for AccountPickerAdapter.
 */
package app.draterix

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TwoLineHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val primaryText: TextView = itemView.findViewById(android.R.id.text1)
    val secondaryText: TextView = itemView.findViewById(android.R.id.text2)
}
