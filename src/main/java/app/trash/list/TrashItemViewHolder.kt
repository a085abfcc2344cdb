/*
 * Holds the five child views of one trash row, looked up once by fixed resource ids when the
 * holder is built, so that mode 0 binding in TrashListAdapter sets text, images and listeners
 * without searching the view tree again.
 */
package app.trash.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import androidx.recyclerview.widget.RecyclerView

class TrashItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val photo: ImageView = v.findViewById(2131296607)
    val title: TextView = v.findViewById(2131296933)
    val phone: TextView = v.findViewById(2131296938)
    val restoreButton: MaterialButton = v.findViewById(2131296407)
    val deleteButton: MaterialButton = v.findViewById(2131296390)
}
