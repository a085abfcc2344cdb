package ru.zenlalia.yasync.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import ru.zenlalia.yasync.R

/** The views of item_contact, a row of the contact lists. */
class ItemContactBinding(val root: View) {
    val card: MaterialCardView = root.findViewById(R.id.card)
    val avatar: ImageView = root.findViewById(R.id.avatar)
    val initials: TextView = root.findViewById(R.id.initials)
    val name: TextView = root.findViewById(R.id.name)
    val subtitle: TextView = root.findViewById(R.id.subtitle)
    val callButton: View = root.findViewById(R.id.call_button)

    companion object {
        fun bind(view: View) = ItemContactBinding(view)
    }
}
