/*
 * Gives every Context a preferences DataStore stored under the name "settings"; the delegate
 * returns the same instance on each access.
 */
package app.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// ==========================================================================
// Data Store for application-wide settings
// ==========================================================================

private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

/**
 * Store I/O runs on the file-level IO scope, and its SupervisorJob keeps one failed child from
 * cancelling that scope.
 */
val Context.contactsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "settings",
    scope = scope
)
