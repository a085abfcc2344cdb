/*
 * Routes a switch's new checked state to one settings action, chosen by the integer code given at
 * construction. Codes 0 to 4 each launch one suspendable setter on the activity's lifecycle scope.
 * Code 5 writes a preference directly, and any other code does nothing.
 */
package app.settings

import android.content.Context
import android.view.KeyEvent
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ru.zenlalia.yasync.settings.SettingsActivity

/**
 * Each action code runs one settings toggle on the settings screen.
 */
class SettingsCheckListener(val target: KeyEvent.Callback, val action: Int) : CompoundButton.OnCheckedChangeListener {
    /**
     * The new checked state is passed through unchanged to the chosen action, and the button
     * argument itself is never read.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (action) {
            0 -> {
                // target must really be a SettingsActivity; otherwise this cast throws
                // ClassCastException when the switch is toggled.
                val activity = target as SettingsActivity
                // Work launched in lifecycleScope is cancelled when the activity is destroyed, so
                // a toggle made just before leaving the screen may be cut short.
                activity.lifecycleScope.launch {
                    enableVoice(activity, isChecked)
                }
            }
            1 -> {
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch {
                    setAutoSync(activity, isChecked)
                }
            }
            3 -> {
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch {
                    setSyncOnWifiOnly(activity, isChecked)
                }
            }
            2 -> {
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch {
                    setAutoBackup(activity, isChecked)
                }
            }
            4 -> {
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch {
                    setSyncPhotos(activity, isChecked)
                }
            }
            5 -> {
                val activity = target as SettingsActivity
                // Stored under system_sync_mode in the contacts_settings file; apply() updates the
                // in-memory value at once and writes to disk in the background.
                activity.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE).edit().putBoolean("system_sync_mode", isChecked).apply()
            }
        }
    }

}
