/*
 * Removes both selected-book keys, URL and name, from the given editable preferences.
 */
package app.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearKeysJob(store: MutablePreferences) {
    store.remove(SettingsController.selectedAddressBookUrl)

    store.remove(SettingsController.selectedAddressBookName)
}
