/*
 * Binds one of three row kinds into a RecyclerView, chosen once by mode: backup files, call log
 * entries or contact groups. onCreateViewHolder builds the matching holder, and onBindViewHolder
 * casts both the item and the holder to that mode's types, so items must hold only that mode's
 * type or binding throws. Row taps and long presses go to listener objects built with an integer
 * code and the adapter or the item.
 */
package app.draterix

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.provider.CallLog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import cards.ContactBinding
import app.calls.CallLogViewHolder
import app.calllog.CallLogRowBinding
import app.contacts2.CallLogEntry
import app.contacts2.ContactGroup
import app.contacts4.CallLongClickListener
import app.groups.CardViewHolder
import app.handlers.PayloadClickListener
import app.ui.callbacks.ActionHandler
import disk.FileInfo
import ru.zenlalia.yasync.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// mode: 0 = backup files, 1 = call log entries, anything else = contact groups
class MultiTypeAdapter(
    var items: List<Any?>,
    val callback: Function1<*, *>,
    val mode: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts with no items in call-log mode; items is a var, so it can be reassigned later.
     */
    constructor(listener: ActionHandler) : this(emptyList(), listener, 1)

    override fun getItemCount(): Int = items.size

    /**
     * viewType is ignored, since the whole list shares one layout picked by mode.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (mode) {
            0 -> BackupViewHolder(this, inflater.inflate(R.layout.item_backup_info, parent, false))
            1 -> CallLogViewHolder(this, CallLogRowBinding.bind(inflater.inflate(R.layout.item_call_log, parent, false)))
            else -> CardViewHolder(ContactBinding.bind(inflater.inflate(R.layout.item_contact_group, parent, false)))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val backup = items[position] as FileInfo
                val vh = holder as BackupViewHolder
                vh.nameView.text = backup.name
                // Bytes are shown in mebibytes with two decimals, e.g. 1572864 bytes gives 1.50;
                // format uses the default locale, so the decimal separator may be a comma.
                vh.sizeView.text = "Размер: %.2f МБ".format(backup.size / (1024.0 * 1024.0))
            }
            1 -> {
                val call = items[position] as CallLogEntry
                val vh = holder as CallLogViewHolder
                val binding = vh.binding

                val iconContainer = binding.icon.parent as FrameLayout
                // Each call type gets a system icon and a color; unknown types reuse the
                // missed-call icon in grey.
                val (iconRes, color) = when (call.type) {
                    CallLog.Calls.OUTGOING_TYPE -> android.R.drawable.sym_call_outgoing to Color.parseColor("#2196F3")
                    CallLog.Calls.INCOMING_TYPE -> android.R.drawable.sym_call_incoming to Color.parseColor("#4CAF50")
                    CallLog.Calls.MISSED_TYPE -> android.R.drawable.sym_call_missed to Color.parseColor("#F44336")
                    else -> android.R.drawable.sym_call_missed to Color.parseColor("#9E9E9E")
                }

                binding.icon.setImageResource(iconRes)
                binding.icon.setColorFilter(color)
                // The icon's container gets the same color at alpha 30 of 255, a faint tint behind
                // the colored icon.
                iconContainer.backgroundTintList = ColorStateList.valueOf(Color.argb(30, Color.red(color), Color.green(color), Color.blue(color)))
                binding.dateView.text = SimpleDateFormat("dd MMMM, HH:mm", Locale.getDefault()).format(Date(call.date))

                if (call.duration > 0) {
                    // Seconds are split into minutes and seconds, e.g. 125 gives "2 мин 5 сек" and
                    // 45 gives "45 сек".
                    val min = call.duration / 60
                    val sec = call.duration % 60
                    binding.durationView.text = if (min > 0) "$min мин $sec сек" else "$sec сек"
                    binding.durationView.visibility = View.VISIBLE
                } else {
                    // A duration of zero or less shows a status label instead, chosen by call
                    // type.
                    binding.durationView.text = when (call.type) {
                        CallLog.Calls.MISSED_TYPE -> "Пропущенный"
                        CallLog.Calls.REJECTED_TYPE -> "Отклоненный"
                        else -> "Не отвечен"
                    }
                    binding.durationView.visibility = View.VISIBLE
                }
                // The listener is replaced on every bind so a recycled row acts on its current
                // entry.
                binding.root.setOnLongClickListener(CallLongClickListener(vh.adapter, call, 2))
            }
            else -> {
                val group = items[position] as ContactGroup
                val vh = holder as CardViewHolder
                val binding = vh.binding
                val density = binding.root.context.resources.displayMetrics.density

                binding.emojiView.text = group.iconEmoji
                binding.titleView.text = group.title
                val count = group.contactCount
                // Russian plural forms: 1 and 21 take "контакт", 3 and 24 take "контакта", while
                // 0, 11 to 14 and 25 take "контактов".
                binding.countView.text = if (count % 10 == 1 && count % 100 != 11) "$count контакт"
                else if (count % 10 in 2..4 && (count % 100 !in 12..14)) "$count контакта"
                else "$count контактов"

                val gradient = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(group.gradientColors.first, group.gradientColors.second)).apply {
                    // 24 dp is converted to pixels with the screen density, e.g. 72 px at density
                    // 3.
                    cornerRadius = 24f * density
                }
                binding.iconBackground.background = gradient

                val card = binding.card
                // Start values are set before animating so a recycled card starts hidden and 60 px
                // low; the fade-in and slide-up replay on every bind, including rebinds while
                // scrolling.
                card.alpha = 0f
                card.translationY = 60f
                val animAlpha = ObjectAnimator.ofFloat(card, "alpha", 0f, 1f).setDuration(500)
                val animTranslation = ObjectAnimator.ofFloat(card, "translationY", 60f, 0f).apply {
                    duration = 500
                    interpolator = OvershootInterpolator(0.8f)
                }
                AnimatorSet().apply {
                    playTogether(animAlpha, animTranslation)
                    // Each card starts 80 ms after the one above it, e.g. position 5 waits 400 ms;
                    // the delay stops growing at position 10, so far rows scrolled to wait no longer.
                    startDelay = minOf(position, 10) * 80L
                    start()
                }

                // Taps pass code 15, this adapter and the bound group to the listener.
                card.setOnClickListener(PayloadClickListener(15, this, group))
            }
        }
    }
}
