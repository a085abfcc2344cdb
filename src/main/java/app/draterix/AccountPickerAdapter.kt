/*
 * Shows accounts as two-line rows (name above type) and highlights one chosen row in a fixed
 * accent colour. The caller owns and changes selectedPosition through the click handler. The
 * adapter only reads it while binding, so the caller must notify both the old and the new row for
 * their colours to update.
 */
package app.draterix

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class AccountPickerAdapter(
    private val items: ArrayList<Pair<String, String>>,
    private val listener: AccountClickHandler
) : RecyclerView.Adapter<TwoLineHolder>() {

    /**
     * -1 means no row is highlighted, because no adapter position equals it.
     */
    var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TwoLineHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)

        // Resolving the theme's selectable background gives each row the standard touch feedback.
        val outValue = TypedValue()
        parent.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        itemView.setBackgroundResource(outValue.resourceId)

        return TwoLineHolder(itemView)
    }

    override fun onBindViewHolder(holder: TwoLineHolder, position: Int) {
        val (accountType, accountName) = items[position]

        holder.primaryText.text = accountName
        holder.secondaryText.text = accountType

        val context = holder.itemView.context
        val accentColor = Color.parseColor("#6C63FF")

        // The default colours are read from the theme again on every bind, so a row that loses the
        // highlight goes back to normal text colours.
        val typedValuePrimary = TypedValue()
        context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValuePrimary, true)
        val defaultPrimaryColor = context.getColor(typedValuePrimary.resourceId)

        val typedValueSecondary = TypedValue()
        context.theme.resolveAttribute(android.R.attr.textColorSecondary, typedValueSecondary, true)
        val defaultSecondaryColor = context.getColor(typedValueSecondary.resourceId)

        val isSelected = (position == selectedPosition)
        holder.primaryText.setTextColor(if (isSelected) accentColor else defaultPrimaryColor)
        holder.secondaryText.setTextColor(if (isSelected) accentColor else defaultSecondaryColor)

        holder.itemView.setOnClickListener { listener.action(holder, items[position]) }
    }

    override fun getItemCount() = items.size
}
