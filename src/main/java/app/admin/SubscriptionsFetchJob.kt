/*
 * Resolves the license provider on first use and fetches its tariffs.
 */
package app.admin

import license.ServerLicenseProvider

internal class SubscriptionsFetchJob(
    private val repoLazy: Lazy<ServerLicenseProvider>,
) {
    suspend operator fun invoke() = repoLazy.value.fetchTariffs()
}
