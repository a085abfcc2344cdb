package ru.zenlalia.yasync.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import ru.zenlalia.yasync.R

/** The views of activity_settings that the settings screen and its jobs use. */
class ActivitySettingsBinding(val root: LinearLayout) {
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val tabLayout: TabLayout = root.findViewById(R.id.tab_layout)
    val sections: List<View> = listOf(R.id.section_sync, R.id.section_account, R.id.section_view).map { root.findViewById(it) }
    val switchAutoSync: SwitchMaterial = root.findViewById(R.id.switch_auto_sync)
    val layoutAutoSyncOptions: LinearLayout = root.findViewById(R.id.layout_auto_sync_options)
    val spinnerSyncInterval: Spinner = root.findViewById(R.id.spinner_sync_interval)
    val switchWifiOnly: SwitchMaterial = root.findViewById(R.id.switch_wifi_only)
    val switchSyncPhotos: SwitchMaterial = root.findViewById(R.id.switch_sync_photos)
    val spinnerConflictStrategy: Spinner = root.findViewById(R.id.spinner_conflict_strategy)
    val switchSystemSyncMode: SwitchMaterial = root.findViewById(R.id.switch_system_sync_mode)
    val textLastSync: TextView = root.findViewById(R.id.text_last_sync)
    val textSyncStats: TextView = root.findViewById(R.id.text_sync_stats)
    val syncStatusText: TextView = root.findViewById(R.id.sync_status_text)
    val buttonSyncNow: Button = root.findViewById(R.id.button_sync_now)
    val buttonResetSync: Button = root.findViewById(R.id.button_reset_sync)
    val buttonSyncLog: Button = root.findViewById(R.id.button_sync_log)
    val bookTitleText: TextView = root.findViewById(R.id.book_title_text)
    val booksButton: Button = root.findViewById(R.id.books_button)
    val selectedFolderText: TextView = root.findViewById(R.id.selected_folder_text)
    val defaultGroupValue: TextView = selectedFolderText
    val defaultGroupButton: Button = root.findViewById(R.id.default_group_button)
    val groupsButton: Button = defaultGroupButton
    val switchAutoBackup: SwitchMaterial = root.findViewById(R.id.switch_auto_backup)
    val backupStatusText: TextView = root.findViewById(R.id.backup_status_text)
    val buttonBackup: Button = root.findViewById(R.id.button_backup)
    val buttonRestore: Button = root.findViewById(R.id.button_restore)
    val buttonTransfer: Button = root.findViewById(R.id.button_transfer)
    val accountText: TextView = root.findViewById(R.id.account_text)
    val buttonAccount: Button = root.findViewById(R.id.button_account)
    val buttonAppPassword: Button = root.findViewById(R.id.button_app_password)
    val licenseText: TextView = root.findViewById(R.id.license_text)
    val buttonCheckLicense: Button = root.findViewById(R.id.button_check_license)
    val checkButton: Button = buttonCheckLicense
    val subscriptionsButton: Button = root.findViewById(R.id.subscriptions_button)
    val buttonAdmin: Button = root.findViewById(R.id.button_admin)
    val spinnerTheme: Spinner = root.findViewById(R.id.spinner_theme)
    val spinnerTagMode: Spinner = root.findViewById(R.id.spinner_tag_mode)
    val switchRecordCalls: SwitchMaterial = root.findViewById(R.id.switch_record_calls)
    val buttonAccounts: Button = root.findViewById(R.id.button_accounts)
    val buttonFont: Button = root.findViewById(R.id.button_font)
    val buttonGroupColors: Button = root.findViewById(R.id.button_group_colors)
    val buttonGrid: Button = root.findViewById(R.id.button_grid)
    val buttonUpdate: Button = root.findViewById(R.id.button_update)
    val textVersion: TextView = root.findViewById(R.id.text_version)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivitySettingsBinding(inflater.inflate(R.layout.activity_settings, null, false) as LinearLayout)
    }
}
