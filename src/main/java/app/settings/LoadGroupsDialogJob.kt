/*
 * Resolves an address book URL, fetches its contact categories on the IO dispatcher and offers
 * them in a single-choice dialog for picking the default group. The controller's selected URL
 * comes first, with server discovery as fallback; if both are blank, only a toast is shown. The
 * list wraps the fetched names between a fixed "no group" entry and a trailing "enter your own"
 * entry. The chosen position is handed to SettingsChoiceListener with both the full list and the
 * raw names.
 */
package app.settings

import android.widget.Toast
import draterix.ReportCategoriesRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zenlalia.yasync.settings.SettingsActivity

/**
 * Background job that loads available contact groups (categories) from the server.
 */
suspend fun loadGroups(activity: SettingsActivity) {
        try {
            var addressBookUrl = activity.controller.getSelectedAddressBookUrl()
            if (addressBookUrl.isBlank()) {
                addressBookUrl = activity.contactsServer.value.findAddressBookUrl() ?: ""
            }
            if (!addressBookUrl.isBlank()) {
                val contactsServer = activity.contactsServer.value
                val reportCategoriesRequest = ReportCategoriesRequest(contactsServer, addressBookUrl)
                val groups = withContext(Dispatchers.IO) {
                    reportCategoriesRequest.execute()
                }
                val groupArray = arrayListOf("❌ Без группы")
                groups.mapTo(groupArray) { "🏷️ $it" }
                groupArray.add("✏️ Ввести свою...")
                
                // Preselect the current default group
                val currentGroup = activity.controller.getDefaultContactGroup()
                val selectedIndex = if (!currentGroup.isBlank()) {
                    // Fetched names sit one position later in the dialog list, so the index shifts
                    // by one. Example: with groups ["Work", "Home"] and current default "Home",
                    // indexOf gives 1 and position 2 is checked. An unknown name gives -1, which
                    // falls back to position 0, "no group".
                    groups.indexOf(currentGroup).let { if (it >= 0) it + 1 else 0 }
                } else 0

                MaterialAlertDialogBuilder(activity).apply {
                    setTitle("📂 Группа по умолчанию")
                    setSingleChoiceItems(groupArray.toTypedArray(), selectedIndex, SettingsChoiceListener(activity, groupArray, groups))
                    setNegativeButton("Отмена", null)
                }.show()
            } else {
                Toast.makeText(activity, "Не найдена адресная книга", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Toast.makeText(activity, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
        } finally {
            // Runs on success, on error and when no address book is found, so the button never
            // stays disabled.
            activity.binding.defaultGroupButton.isEnabled = true
            activity.binding.defaultGroupButton.text = "📂 Группа по умолчанию"
        }
}
