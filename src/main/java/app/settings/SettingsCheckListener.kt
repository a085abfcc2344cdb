package app.settings

import android.content.Context
import android.view.KeyEvent
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.Chip
import app.search.m_2
import kotlinx.coroutines.launch
import chips.a_2
import ru.zenlalia.yasync.settings.SettingsActivity

/**
 * Each action code runs one settings toggle, and codes not listed treat target as a Chip; any
 * other target type throws ClassCastException.
 */
class SettingsCheckListener(val target: KeyEvent.Callback, val action: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (action) {
            0 -> {
                val activity = target as SettingsActivity
                // The preference updates run in the activity scope, so they are cancelled when the
                // screen is destroyed.
                activity.lifecycleScope.launch {
                    enableVoice(activity, isChecked)
                }
            }
            1 -> {
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch {
                    setEncryptMetadata(activity, isChecked)
                }
            }
            3 -> {
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch {
                    setSyncPhotos(activity, isChecked)
                }
            }
            2 -> {
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch {
                    setSyncOnWifiOnly(activity, isChecked)
                }
            }
            4 -> {
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch {
                    resetLastSync(activity, isChecked)
                }
            }
            5 -> {
                val activity = target as SettingsActivity
                // This is written directly with apply(), without a coroutine, because it is a
                // single asynchronous preference write.
                activity.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE).edit().putBoolean("system_sync_mode", isChecked).apply()
            }
            else -> {
                val chip = target as Chip
                val internalListener = chip.j
                if (internalListener != null) {
                    // Обновление состояния группы чипов, уведомление только при изменении
                    val group = (internalListener as m_2).a as a_2
                    // The group is notified only when its checked state actually changed, which
                    // avoids duplicate callbacks for repeated checks.
                    if (if (isChecked) group.a(chip) else group.e(chip, group.b)) {
                        group.d()
                    }
                }
                // The chip's own listener is called after the group has been updated, so it sees
                // the group state as it is after this change.
                chip.i?.onCheckedChanged(buttonView, isChecked)
            }
        }
    }

}
