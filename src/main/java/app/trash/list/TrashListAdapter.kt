/*
 * Drives three different lists from one adapter, chosen by mode. Mode 0 reads items from a
 * TrashActivity and mode 1 reads contacts from a TransferFragment. Any other mode treats source as
 * an ArrayList of AdminUser. getItemCount, onCreateViewHolder and onBindViewHolder all branch on
 * the same mode, so the holder built always matches the cast in bind. Because source is typed Any
 * and cast on each call, a mode that does not match its source fails with ClassCastException at
 * runtime.
 */
package app.trash.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.admin.AdminUser
import app.admin.RequestViewHolder
import app.draterix.TransferCheckListener
import app.draterix.ContactViewHolder
import app.draterix.TransferFragment
import app.handlers.ActionClickListener
import androidx.recyclerview.widget.RecyclerView
import ru.zenlalia.yasync.ui.trash.TrashActivity

class TrashListAdapter(val mode: Int, val source: Any) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This constructor always picks mode 2, so any plain list goes through the admin-user branch.
     */
    constructor(items: ArrayList<*>) : this(2, items)

    /**
     * The size is read from the live collection on every call, so changes appear after the caller
     * notifies the adapter.
     */
    override fun getItemCount(): Int {
        return when (mode) {
            0 -> (source as TrashActivity).items.size
            1 -> (source as TransferFragment).contacts.size
            else -> (source as ArrayList<*>).size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val h = holder as TrashItemViewHolder
                val activity = source as TrashActivity
                // Index position must stay within the activity's items, the same list
                // getItemCount reports for mode 0.
                val item = activity.items[position]
                h.title.text = item.displayName
                // A null primaryPhone shows placeholder text instead of an empty line.
                h.phone.text = item.primaryPhone ?: "Без номера"
                
                if (item.photoUri != null) {
                    h.photo.setImageURI(item.photoUri)
                } else {
                    // The fallback icon is set explicitly because a recycled holder would
                    // otherwise keep the previous row's photo.
                    h.photo.setImageResource(android.R.drawable.ic_menu_myplaces)
                }

                h.restoreButton.setOnClickListener(TrashItemClickListener(activity, item, 0))
                h.deleteButton.setOnClickListener(TrashItemClickListener(activity, item, 1))
            }
            1 -> {
                val h = holder as ContactViewHolder
                val fragment = source as TransferFragment
                val item = fragment.contacts[position]
                h.primaryText.text = item.contact.displayName
                h.secondaryText.text = item.contact.primaryPhone ?: "Без номера"

                if (item.contact.photoUri != null) {
                    h.icon.setImageURI(item.contact.photoUri)
                    h.icon.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so text stays aligned
                    // with rows that have photos.
                    h.icon.visibility = View.INVISIBLE
                }

                // The theme's primary and secondary text colours are resolved on each bind so that
                // normal rows can be reset. Without this, a recycled holder would keep the red set
                // for a duplicate row.
                val context = h.itemView.context
                val typedValue = android.util.TypedValue()
                context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
                val colorOnSurface = context.getColor(typedValue.resourceId)
                val secondaryValue = android.util.TypedValue()
                context.theme.resolveAttribute(android.R.attr.textColorSecondary, secondaryValue, true)
                val colorOnSurfaceVariant = context.getColor(secondaryValue.resourceId)

                if (item.isDuplicate) {
                    h.primaryText.setTextColor(android.graphics.Color.parseColor("#FF5252"))
                    // The suffix is appended to text freshly set above, so it never stacks up
                    // across rebinds.
                    h.secondaryText.text = h.secondaryText.text.toString() + " (Уже есть в Яндексе)"
                    h.secondaryText.setTextColor(android.graphics.Color.parseColor("#FF5252"))
                } else {
                    h.primaryText.setTextColor(colorOnSurface)
                    h.secondaryText.setTextColor(colorOnSurfaceVariant)
                }

                // The listener is detached before setting isChecked so that restoring a recycled
                // row's state does not fire TransferCheckListener and change selection.
                h.checkBox.setOnCheckedChangeListener(null)
                h.checkBox.isChecked = item.isSelected
                h.checkBox.setOnCheckedChangeListener(TransferCheckListener(item, fragment))
                h.itemView.setOnClickListener(ActionClickListener(4, h))
            }
            else -> {
                val h = holder as RequestViewHolder
                // This is an unchecked cast, so the list's element type is only checked when an
                // element is used as AdminUser.
                val users = source as ArrayList<AdminUser>
                val item = users[position]
                // Each known status maps to a coloured marker, and any other value gets the white
                // circle.
                val sym = when (item.status) {
                    "active" -> "🟢"
                    "expired" -> "🟠"
                    "blocked" -> "🔴"
                    "trial" -> "🔵"
                    else -> "⚪"
                }
                h.titleView.text = sym
                h.detailsView.text = item.email
                // take(10) keeps at most the first ten characters of registeredAt. A 20-character
                // value is cut to 10, and a shorter one is shown whole.
                h.iconView.text = "${item.status} | ${item.displayName} | ${item.registeredAt.take(10)}"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            // viewType is ignored, so every row in one adapter uses the single layout chosen by
            // mode.
            0 -> TrashItemViewHolder(LayoutInflater.from(parent.context).inflate(2131492947, parent, false))
            1 -> ContactViewHolder(LayoutInflater.from(parent.context).inflate(2131492946, parent, false))
            else -> RequestViewHolder(LayoutInflater.from(parent.context).inflate(2131492938, parent, false))
        }
    }
}
