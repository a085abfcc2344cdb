package app.favorites

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.contacts2.ContactBrief
import app.contacts4.ContactListAdapter
import ru.zenlalia.yasync.R
import kotlin.math.abs

/** The favourites grid: photo or initials and the name; [items] is in the saved order. */
class FavoritesAdapter(
    val items: MutableList<ContactBrief>,
    private val onClick: (ContactBrief) -> Unit,
) : RecyclerView.Adapter<FavoritesAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.avatar)
        val initials: TextView = view.findViewById(R.id.initials)
        val name: TextView = view.findViewById(R.id.name)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_favorite, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val contact = items[position]
        holder.name.text = contact.displayName
        if (contact.photoUri != null) {
            holder.avatar.setImageURI(contact.photoUri)
            holder.initials.visibility = View.GONE
        } else {
            // Cleared so a recycled row does not keep the previous contact's photo.
            holder.avatar.setImageDrawable(null)
            holder.initials.visibility = View.VISIBLE
            // Initials come from the first two space-separated words; empty words from double
            // spaces add nothing. "ab cd ef" gives "AC".
            holder.initials.text = contact.displayName.trim().split(" ").take(2).mapNotNull { it.firstOrNull() }.joinToString("").uppercase()
            holder.initials.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // The colour follows the name's hash, so a contact keeps its colour across binds
                // and launches.
                setColor(ContactListAdapter.AVATAR_COLORS[abs(contact.displayName.hashCode()) % ContactListAdapter.AVATAR_COLORS.size])
            }
        }
        // Rebound each time, so the listener always holds this position's contact.
        holder.itemView.setOnClickListener { onClick(contact) }
    }
}
