/*
 * Resolves one dependency lazily from Koin for several Android components, so a single Function0
 * class can back the lazy fields of fragments, activities and a broadcast receiver. The caller
 * passes a tag and itself as owner. invoke then uses the tag to pick the owner type and the
 * dependency type, and asks that owner's Koin scope for the instance.
 */
package app.admin

import app.auth.SecureTokenStore
import app.settings.SettingsController
import license.LicenseManager
import license.ServerLicenseProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.component.KoinScopeComponent
import ru.zenlalia.yasync.auth.YandexOAuthActivity
import ru.zenlalia.yasync.calls.CallReceiver
import ru.zenlalia.yasync.license.LicenseActivity
import ru.zenlalia.yasync.license.PaymentActivity

/**
 * Инициализатор lazy-полей: достаёт зависимость из Koin-скоупа владельца `owner`,
 * тип владельца и зависимости выбирается по `tag`.
 */
internal class KoinLazyProvider(
    private val tag: Int,
    private val owner: Any,
) : Function0<Any> {

    /**
     * Runs once per lazy field when wrapped in lazy(). The owner must be of the type the tag
     * expects, or the cast throws ClassCastException. For example, tag 0 needs a
     * SubscriptionsFragment and yields its AdminApiClient.
     */
    override fun invoke(): Any {
        return when (tag) {
            FRAGMENT_API ->
                (owner as SubscriptionsFragment).getKoinScope()
                    .get<AdminApiClient>(clazz = AdminApiClient::class, qualifier = null, parameters = null)
            FRAGMENT_STATS ->
                (owner as app.admin.AdminStatsFragment).getKoinScope()
                    .get<AdminApiClient>(clazz = AdminApiClient::class, qualifier = null, parameters = null)
            ACTIVITY_TOKEN_STORE ->
                (owner as YandexOAuthActivity).getKoinScope()
                    .get<SecureTokenStore>(clazz = SecureTokenStore::class, qualifier = null, parameters = null)
            // CallReceiver: собственный скоуп, если это KoinScopeComponent, иначе корневой скоуп Koin.
            BROADCAST_SETTINGS ->
                ((owner as CallReceiver)
                    .let { if (it is KoinScopeComponent) it.scope
                    else it.getKoin().scopeRegistry.rootScope }
                    ).get<SettingsController>(clazz = SettingsController::class, qualifier = null, parameters = null)
            ACTIVITY_LICENSE_MANAGER ->
                (owner as LicenseActivity).getKoinScope()
                    .get<LicenseManager>(clazz = LicenseManager::class, qualifier = null, parameters = null)
            else ->
                (owner as PaymentActivity).getKoinScope()
                    .get<ServerLicenseProvider>(clazz = ServerLicenseProvider::class, qualifier = null, parameters = null)
        }
    }

    /**
     * Any tag outside 0..4 falls through to the PaymentActivity branch and resolves
     * ServerLicenseProvider.
     */
    companion object {
        private const val FRAGMENT_API = 0
        private const val FRAGMENT_STATS = 1
        private const val ACTIVITY_TOKEN_STORE = 2
        private const val BROADCAST_SETTINGS = 3
        private const val ACTIVITY_LICENSE_MANAGER = 4
        // else = ACTIVITY_SERVER_LICENSE
    }
}
