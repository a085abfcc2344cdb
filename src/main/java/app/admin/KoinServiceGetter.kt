/*
 * Resolves a service from the owner's Koin scope on each invocation by tag: 0 gives
 * ServerLicenseProvider, 1 gives ContactStore, 2 gives LicenseManager, and any other tag gives
 * ServerLicenseProvider.
 */
package app.admin

import android.content.ComponentCallbacks
import contacts.ContactStore
import license.LicenseManager
import license.ServerLicenseProvider
import org.koin.android.ext.android.getKoinScope

class KoinServiceGetter(
    private val owner: ComponentCallbacks,
    private val tag: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when(tag) {
            0 -> owner.getKoinScope().get(ServerLicenseProvider::class)
            1 -> owner.getKoinScope().get(ContactStore::class)
            2 -> owner.getKoinScope().get(LicenseManager::class)
            else -> owner.getKoinScope().get(ServerLicenseProvider::class)
        }
    }
}
