/*
 * Shows the selected address book's title on the settings screen, using the name and URL from the
 * controller.
 */
package app.settings

import ru.zenlalia.yasync.settings.SettingsActivity

internal suspend fun bookTitleJob(settingsActivity: SettingsActivity) {
    val addrBookName = settingsActivity.controller.getSelectedAddressBookName()
    val addrBookUrl = settingsActivity.controller.getSelectedAddressBookUrl()
    val title = when {
        // A blank URL selects the automatic-choice label, even if a name is stored.
        addrBookUrl.isBlank() -> "Книга: Автовыбор"
        else -> "Книга: $addrBookName"
    }

    settingsActivity.binding.bookTitleText.setText(title)
}
