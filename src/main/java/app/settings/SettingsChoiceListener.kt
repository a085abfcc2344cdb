package app.settings

import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import androidx.lifecycle.lifecycleScope
import app.contacts2.ContactGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import ru.zenlalia.yasync.settings.SettingsActivity

/**
 * The settings dialogs' choices: 0 saves the hidden accounts, 1 opens the border colours of the
 * picked group, 2 saves the picked default group.
 */
class SettingsChoiceListener private constructor(
    private val mode: Int,
    private val activity: SettingsActivity,
    private val prefs: SharedPreferences?,
    private val items: Collection<*>,
    private val names: List<String>,
) : DialogInterface.OnClickListener {

    /**
     * Mode 0 saves a copy of whatever hidden holds at click time under excluded_accounts; which is
     * ignored.
     */
    constructor(prefs: SharedPreferences, hidden: MutableSet<String>, activity: SettingsActivity) :
        this(0, activity, prefs, hidden, emptyList())

    constructor(groups: ArrayList<ContactGroup>, activity: SettingsActivity, prefs: SharedPreferences) :
        this(1, activity, prefs, groups, emptyList())

    /**
     * Mode 2 passes no prefs; only modes 0 and 1 read them.
     */
    constructor(activity: SettingsActivity, groupArray: ArrayList<String>, groups: List<String>) :
        this(2, activity, null, groupArray, groups)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> prefs!!.edit().putStringSet("excluded_accounts", items.map { it as String }.toSet()).apply()
            1 -> {
                // which indexes groups, so the list must keep the order the dialog shows.
                val group = (items as List<*>)[which] as ContactGroup
                val labels = arrayOf("Без обводки", "Синяя", "Зелёная", "Красная", "Оранжевая", "Фиолетовая")
                // colors[i] pairs with labels[i], and 0 means no border; both arrays must keep the
                // same length and order.
                val colors = intArrayOf(0, Color.BLUE, Color.GREEN, Color.RED, 0xFFFF9800.toInt(), 0xFF9C27B0.toInt())
                MaterialAlertDialogBuilder(activity)
                    .setTitle("${group.iconEmoji} ${group.title}")
                    .setItems(labels, GroupBorderClickListener(colors, prefs, group.groupId, activity, labels))
                    .show()
            }
            else -> {
                // The choice is stored in a coroutine; the dialog closes without waiting for it.
                activity.lifecycleScope.launch { SelectGroupJob(which, activity, items as List<String>, names) }
                dialog.dismiss()
            }
        }
    }
}
