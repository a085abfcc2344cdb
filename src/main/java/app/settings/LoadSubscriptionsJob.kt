package app.settings

import license.Tariff
import license.ServerLicenseProvider
import org.koin.android.ext.android.inject
import ru.zenlalia.yasync.settings.SettingsActivity

/**
 * Fetches subscription tariffs from the server.
 */
suspend fun LoadSubscriptionsJob(activity: SettingsActivity): List<Tariff> {
    // The lazy delegate resolves the licence server client on first access, here inside the caller's IO context.
    val tariffsApi: ServerLicenseProvider by activity.inject()
    return tariffsApi.fetchTariffs()
}
