/*
 * Applies a spinner choice to one settings value, picked by selectorId: 0 is the theme, 1 the sync
 * interval, 2 the conflict strategy and 3 the grouping mode. Each branch casts target to
 * SettingsActivity and does the write in a coroutine on its lifecycleScope, so onItemSelected
 * returns at once. Any other selectorId does nothing.
 */
package app.settings

import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ru.zenlalia.yasync.R
import ru.zenlalia.yasync.settings.SettingsActivity

class SpinnerSelectionListener(private val selectorId: Int, private val target: Any) :
    AdapterView.OnItemSelectedListener {
    private fun ignoreFirstSelection(parent: AdapterView<*>?) = Unit
    private fun ignoreSecondSelection(parent: AdapterView<*>?) = Unit
    private fun ignoreThirdSelection(parent: AdapterView<*>?) = Unit
    private fun ignoreFourthSelection(parent: AdapterView<*>?) = Unit
    private fun ignoreFifthSelection(parent: AdapterView<*>?) = Unit

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (selectorId) {
            0 -> {
                val activity = target as SettingsActivity
                val modes = arrayOf("system", "light", "dark")
                // The spinner order must match this array: position 0 gives "system", 2 gives
                // "dark", and a position past 2 throws.
                val mode = modes[position]
                activity.lifecycleScope.launch {
                    activity.applyTheme(mode)
                }
            }
            1 -> {
                val activity = target as SettingsActivity
                val intervals = activity.resources.getStringArray(R.array.sync_intervals_array)
                val intervalStr = intervals[position]
                // Each entry must be plain digits: "15" gives 15, while a non-numeric entry falls
                // back to 60.
                val interval = intervalStr.toIntOrNull() ?: 60
                activity.lifecycleScope.launch {
                    activity.controller.setSyncInterval(interval)
                }
            }
            2 -> {
                // Relies on the spinner listing strategies in the enum's declaration order. A
                // position beyond the entries throws.
                val strategy = ConflictStrategy.entries[position]
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch {
                    activity.controller.setConflictStrategy(strategy)
                }
            }
            3 -> {
                // Only position 1 selects tags; 0 or any other position gives groups.
                val newMode = if (position == 1) "tags" else "groups"
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch {
                    val controller = activity.controller
                    val currentMode = controller.getGroupingMode()
                    // Сохраняем только при изменении режима
                    if (currentMode != newMode) {
                        controller.setGroupingMode(newMode)
                    }
                }
            }
        }
    }

    /**
     * Clearing the selection changes no setting.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        when (selectorId) {
            else -> Unit
        }
    }
}
