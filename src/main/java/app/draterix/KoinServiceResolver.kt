/*
 * Resolves one service for the transfer fragment from Koin, picking the service type by a fixed
 * index. Each call looks the service up again, and the fragment decides whether a scoped or the
 * global container answers.
 */
package app.draterix

import app.auth.SecureTokenStore
import app.metadata.ContactMetadataEncoder
import app.metadata.VCardConverter
import app.settings.SettingsController
import draterix.DrateRixClient
import disk.DiskFileManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import contacts.ContactStore
import contacts.ContactsRepository

internal class KoinServiceResolver(
    private val owner: TransferStep3Fragment,
    private val index: Int
) : () -> Any? {
    override fun invoke(): Any? {
        val component: KoinComponent = owner
        // If the fragment has its own Koin scope, services come from that scope; otherwise they
        // come from the root scope of the global Koin instance.
        val koin = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // Indexes 0 to 6 map to one service type each, and any other index, negatives included,
        // yields the settings controller.
        return when (index) {
            0 -> koin.get(SecureTokenStore::class, null, null)
            1 -> koin.get(ContactsRepository::class, null, null)
            2 -> koin.get(ContactStore::class, null, null)
            3 -> koin.get(VCardConverter::class, null, null)
            4 -> koin.get(ContactMetadataEncoder::class, null, null)
            5 -> koin.get(DiskFileManager::class, null, null)
            6 -> koin.get(DrateRixClient::class, null, null)
            else -> koin.get(SettingsController::class, null, null)
        }
    }
}
