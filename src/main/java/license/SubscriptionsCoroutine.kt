/*
 * Fetches the tariff list from a new ServerLicenseProvider on each call.
 */
package license

class SubscriptionsCoroutine {
    suspend fun run(): List<Tariff> = ServerLicenseProvider().fetchTariffs()
}
