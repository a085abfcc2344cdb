package cards

import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import ru.zenlalia.yasync.R

/** The views of item_contact_group, one group's card. */
class ContactBinding(@JvmField val root: MaterialCardView) {
    /**
     * The same object as root.
     */
    val card: View = root
    val emojiView: TextView = root.findViewById(R.id.emoji_view)
    val titleView: TextView = root.findViewById(R.id.title_view)
    val countView: TextView = root.findViewById(R.id.count_view)
    val iconBackground: View = root.findViewById(R.id.icon_background)

    companion object {
        // JvmStatic lets Java call ContactBinding.bind(view); the cast throws unless the view is a
        // MaterialCardView.
        @JvmStatic
        fun bind(view: View) = ContactBinding(view as MaterialCardView)
    }
}
