/*
 * Keeps the settings screen in step with the controller's settings flow by copying each emitted
 * settings object onto the binding's switches, spinners and texts. Because collectLatest is used,
 * the call suspends while the flow is active, and a newer emission cancels a block still running
 * for an older one. A few values come from elsewhere: the system sync mode from SharedPreferences,
 * the grouping mode from the controller, and the version from the package manager.
 */
package app.settings

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import kotlinx.coroutines.flow.collectLatest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.zenlalia.yasync.settings.SettingsActivity

class LoadSettingsTask(
    private val activity: SettingsActivity,
) {

    suspend operator fun invoke() {
        activity.controller.settingsFlow.collectLatest { settings ->
            val b = activity.binding
            b.switchAutoSync.isChecked = settings.autoSyncEnabled
            // Turning auto sync off hides its options with GONE, so they take up no space.
            b.layoutAutoSyncOptions.visibility = if (settings.autoSyncEnabled) View.VISIBLE else View.GONE
            b.switchWifiOnly.isChecked = settings.syncOnWifiOnly
            b.switchSyncPhotos.isChecked = settings.syncPhotos

            val intervals = activity.resources.getStringArray(ru.zenlalia.yasync.R.array.sync_intervals_array)
            // Entries are matched as text against the minute count, so 15 is matched with "15". If
            // nothing matches, the spinner keeps its current selection.
            val intervalIndex = intervals.indexOf(settings.syncIntervalMinutes.toString())
            if (intervalIndex >= 0) b.spinnerSyncInterval.setSelection(intervalIndex)

            b.switchAutoBackup.isChecked = settings.autoBackupEnabled
            // The enum ordinal is used as the spinner position, so the spinner entries must follow
            // the enum's declaration order.
            b.spinnerConflictStrategy.setSelection(settings.conflictStrategy.ordinal)

            val prefs = activity.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
            // This is true when the key has never been written.
            val systemMode = prefs.getBoolean("system_sync_mode", true)
            b.switchSystemSyncMode.isChecked = systemMode

            // Настройка темы в спиннере
            val themeValues = arrayOf("system", "light", "dark")
            val themeNames = arrayOf("Как в системе", "Светлая (Luxury Light)", "Темная (Luxury Dark)")
            val themeAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, themeNames)
            themeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            b.spinnerTheme.adapter = themeAdapter
            
            val savedTheme = settings.appTheme
            // An unknown theme name falls back to position 0, "system".
            val themePos = themeValues.indexOf(savedTheme).let { if (it >= 0) it else 0 }
            if (b.spinnerTheme.selectedItemPosition != themePos) b.spinnerTheme.setSelection(themePos)

            // Настройка режима списка тегов
            val tagModeNames = arrayOf("Группы", "Облако тегов")
            val tagModeAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, tagModeNames)
            tagModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            b.spinnerTagMode.adapter = tagModeAdapter
            
            val groupingMode = activity.controller.getGroupingMode()
            // Only the exact value "tags" selects the cloud entry at position 1; any other value
            // shows groups.
            val tagModePos = if (groupingMode == "tags") 1 else 0
            b.spinnerTagMode.setSelection(tagModePos)

            b.switchRecordCalls.isChecked = settings.recordCalls

            // A timestamp of 0 or less counts as never synced, and the stats line is hidden.
            if (settings.lastSyncTimestamp > 0L) {
                val dateStr = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(settings.lastSyncTimestamp))
                b.textLastSync.text = activity.getString(ru.zenlalia.yasync.R.string.last_sync_info, dateStr)
                b.textSyncStats.visibility = View.VISIBLE
                b.textSyncStats.text = "☁️ Облако: ↑${settings.lastSyncUploaded} / ✕${settings.lastSyncDeletedRemote}\n" +
                        "📱 Телефон: ↓${settings.lastSyncDownloaded} / ✕${settings.lastSyncDeletedLocal}\n" +
                        "Всего проверено из облака: ${settings.lastSyncContactCount}"
            } else {
                b.textLastSync.text = activity.getString(ru.zenlalia.yasync.R.string.never_synced)
                b.textSyncStats.visibility = View.GONE
            }

            val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
            b.textVersion.text = activity.getString(ru.zenlalia.yasync.R.string.version_template, versionName)
        }
    }
}
