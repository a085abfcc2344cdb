/*
 * Reads the stored default view mode once from the data store, returning "groups" when it is
 * unset.
 */
package app.settings

import kotlinx.coroutines.flow.first

internal suspend fun groupingModeJob(controller: SettingsController): String {
    val preferences = controller.context.contactsDataStore.data.first()
    val gname = preferences[SettingsController.defaultViewMode] ?: "groups"
    return gname
}
