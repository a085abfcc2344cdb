package app.contacts4

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import app.contacts2.ContactBrief

import kotlin.math.abs

import ru.zenlalia.yasync.R
import ru.zenlalia.yasync.databinding.ItemContactBinding

/**
 * Adapter for the contact list.
 *
 * Displays a circular avatar — either initials on a colored background or a
 * photo thumbnail — followed by the contact's display name. When
 * [showCallButton] is `true`, a call button is shown on each row whose
 * contact has a phone number.
 *
 * @param contacts            Initial list of contacts to display.
 * @param showSubtitle        Whether to show the primary phone under the name.
 * @param showCallButton      Whether to render a call button on each row.
 * @param onItemClick         Optional callback invoked when the user taps a row.
 * @param onPhoneClick        Optional callback invoked when the user taps the call button.
 * @param onItemLongClick     Optional callback invoked when the user long-presses a row.
 * @param strokeColorOverride Card stroke color used instead of the name-based one.
 */
class ContactListAdapter(
    contacts: List<ContactBrief>,
    val showSubtitle: Boolean = true,
    val showCallButton: Boolean = false,
    val onItemClick: ((ContactBrief) -> Unit)? = null,
    val onPhoneClick: ((ContactBrief) -> Unit)? = null,
    val onItemLongClick: ((ContactBrief) -> Unit)? = null,
    val strokeColorOverride: Int? = null
) : RecyclerView.Adapter<ContactRowHolder>() {

    /** Contacts backing the list. */
    var contacts: List<ContactBrief> = contacts

    /** Shows [list] in place of the current contacts. */
    fun updateItems(list: List<ContactBrief>) {
        contacts = list
        notifyDataSetChanged()
    }

    /** Returns the number of contacts in the list. */
    override fun getItemCount(): Int = contacts.size


    companion object {

        /** Background colors for initials avatars, picked by name hash. */
        val AVATAR_COLORS = intArrayOf(
            Color.parseColor("#6C63FF"),
            Color.parseColor("#FF6584"),
            Color.parseColor("#43e97b"),
            Color.parseColor("#4facfe"),
            Color.parseColor("#fa709a"),
            Color.parseColor("#a18cd1"),
            Color.parseColor("#f093fb"),
            Color.parseColor("#667eea")
        )

        /** Female color (soft light purple) */
        const val FEMALE_COLOR = 0xFFB388FF.toInt()

        /** Male color (soft light blue) */
        const val MALE_COLOR = 0xFF64B5F6.toInt()

        /** Neutral color for ambiguous entries */
        const val NEUTRAL_COLOR = 0xFF555555.toInt()

        /** Typical female first-name endings. */
        private val FEMALE_ENDINGS = listOf("а", "я", "ья")

        /** Lowercase first names that look female by ending but are male. */
        val MALE_NAMES = setOf(
            "никита", "илья", "лука", "фома", "кузьма",
            "савва", "данила", "мустафа", "коста", "миша"
        )

        /** Lowercase first names treated as female. */
        val FEMALE_NAMES = setOf(
            "anna", "maria", "elena", "olga", "natalia", "irina", "ekaterina", "tatiana",
            "svetlana", "marina", "julia", "victoria", "alexandra",
            "анна", "мария", "елена", "ольга", "наталья", "ирина", "екатерина", "татьяна",
            "светлана", "марина", "юлия", "виктория", "александра", "алина", "полина",
            "дарья", "софия", "валерия", "кристина", "диана", "евгения", "вера",
            "надежда", "любовь", "людмила", "галина"
        )

    }

    /**
     * Binds [contact] data to [holder].
     *
     * Resolution order for the avatar:
     * 1. If [ContactBrief.photoUri] is non-null, loads the photo via
     *    `ImageView.setImageURI` and hides the initials label.
     * 2. Falls back to generating initials from the display name and
     *    coloring the background circle deterministically by name hash.
     *
     * The call button is shown only when [showCallButton] is `true` and
     * the contact has a non-blank primary phone number.
     *
     * @param holder  The [ContactRowHolder] to populate.
     * @param position Adapter position of the item.
     */
    override fun onBindViewHolder(holder: ContactRowHolder, position: Int) {
        val contact = contacts[position]
        val context = holder.binding.root.context

        // Читаем текущий масштаб шрифта из настроек
        val fontScale = context.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
            .getFloat("font_scale", 1.0f)
        // Bind name
        holder.binding.name.text = contact.displayName
        holder.binding.name.textSize = 16f * fontScale

        // Bind subtitle
        val phone = contact.primaryPhone
        if (showSubtitle && !phone.isNullOrBlank()) {
            holder.binding.subtitle.text = phone
            holder.binding.subtitle.visibility = View.VISIBLE
            holder.binding.subtitle.textSize = 13f * fontScale
        } else {
            // Views are recycled, so every branch must set visibility explicitly or a previous
            // row's state would show through.
            holder.binding.subtitle.visibility = View.GONE
        }

        // Bind avatar
        if (contact.photoUri != null) {
            // Photo takes priority; initials are computed only when photoUri is null.
            holder.binding.avatar.setImageURI(contact.photoUri)
            holder.binding.avatar.visibility = View.VISIBLE
            holder.binding.initials.visibility = View.GONE
        } else {
            holder.binding.avatar.visibility = View.GONE
            holder.binding.initials.visibility = View.VISIBLE

            // Splitting on single spaces yields empty parts for runs of spaces; firstOrNull then
            // contributes "" so "Anna  Lee" gives "A". A blank name gives [""], so initials end up
            // empty, never "?".
            val parts = contact.displayName.trim().split(" ")
            val initials = when {
                parts.size >= 2 -> "${parts[0].firstOrNull() ?: ""}${parts[1].firstOrNull() ?: ""}"
                parts.isNotEmpty() -> "${parts[0].firstOrNull() ?: ""}"
                else -> "?"
            }.uppercase()
            holder.binding.initials.text = initials

            // hashCode() can be negative, so abs keeps the index in 0..7; abs(Int.MIN_VALUE) stays
            // negative and would index out of range, so any name hashing to exactly that value
            // throws here.
            val colorIndex = abs(contact.displayName.hashCode()) % AVATAR_COLORS.size
            holder.binding.initials.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(AVATAR_COLORS[colorIndex])
            }
        }

        // Определяем пол по имени и цвет обводки
        val strokeColor = strokeColorOverride ?: run {
            // Recomputed per bind; strokeColorOverride skips the name heuristic entirely.
            val firstName = contact.displayName.trim().split(" ").firstOrNull()?.lowercase()
            when {
                // split always returns at least one element, so this branch is reached only if
                // displayName is such that firstOrNull yields null; a blank name gives "" and
                // lands on the length check below.
                firstName == null -> NEUTRAL_COLOR
                firstName in FEMALE_NAMES -> FEMALE_COLOR
                firstName in MALE_NAMES -> MALE_COLOR
                // One- or two-letter first names are too short for ending rules and stay neutral
                // unless listed by name.
                firstName.length <= 2 -> NEUTRAL_COLOR
                else -> {
                    val last2 = firstName.takeLast(2)
                    val lastChar = firstName.takeLast(1)
                    when {
                        // Checks on the lowercased first name: "ья" catches names like "дарья" not
                        // in FEMALE_NAMES; any name ending in "а" or "я" counts as female unless
                        // listed in MALE_NAMES above.
                        last2 == "ья" || lastChar == "а" || lastChar == "я" -> FEMALE_COLOR

                        // Otherwise a consonant ending (Cyrillic or Latin), or "ий"/"ей"/"ов",
                        // counts as male; e.g. "иван" ends in "н" → MALE_COLOR, while "julie" ends
                        // in a vowel → NEUTRAL_COLOR.
                        last2 == "ий" || last2 == "ей" || last2 == "ов" ||
                            lastChar.first() !in "аеёиоуыэюяaeiouy" -> MALE_COLOR

                        else -> NEUTRAL_COLOR
                    }
                }
            }
        }
        holder.binding.card.setStrokeColor(strokeColor)

        // Bind call button
        if (showCallButton && !phone.isNullOrBlank()) {
            holder.binding.callButton.visibility = View.VISIBLE
            holder.binding.callButton.setOnClickListener {
                onPhoneClick?.invoke(contact)
            }
        } else {
            // Hidden button keeps any earlier listener, but it cannot be tapped while GONE.
            holder.binding.callButton.visibility = View.GONE
        }

        // Click listeners
        holder.binding.card.setOnClickListener { onItemClick?.invoke(contact) }
        // Without this callback no long-click listener is set, but a recycled view still keeps the
        // listener from an earlier bind.
        if (onItemLongClick != null) {
            holder.binding.card.setOnLongClickListener {
                // Returning true consumes the long press so the ordinary click does not also fire.
                onItemLongClick.invoke(contact)
                true
            }
        }
    }

    /**
     * Inflates [item_contact.xml][R.layout.item_contact] and wraps it in a [ContactRowHolder].
     *
     * @param parent   The parent [ViewGroup].
     * @return A new [ContactRowHolder].
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactRowHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false)
        // inflate with attachToRoot=false lets the RecyclerView attach the row itself.
        return ContactRowHolder(ItemContactBinding.bind(view))
    }
}
