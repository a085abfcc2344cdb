/*
 * One Function2 whose integer selector picks between unrelated bodies. Selectors 5 and 6 fold
 * CoroutineContext elements into a string or into a merged context. Every other handled selector
 * treats p1 as a Koin Scope and builds an app object, resolving its dependencies through that
 * scope. The file-level suppression allows the direct use of CombinedContext, which is internal to
 * the Kotlin standard library. Unknown selectors throw IllegalArgumentException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package di

import android.content.ContentResolver
import android.content.Context
import androidx.room.Room
import app.auth.SecureTokenStore
import app.metadata.ContactMetadataEncoder
import app.metadata.VCardConverter
import draterix.DrateRixClient
import contacts.ContactStore
import contacts.ContactsRepository
import disk.CloudProvider
import disk.DiskFileManager
import disk.DiskRepository
import fields.FieldRegistry
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import license.LicenseManager
import license.ServerLicenseProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope
import ru.zenlalia.yasync.db.MetadataDatabase
import app.settings.SettingsController

/**
 * The selector is fixed per instance, and only selectors 5 and 6 read p2.
 */
class DiModuleFunction(val selector: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (selector) {
            5 -> {
                val acc = p1 as String
                val element = p2 as CoroutineContext.Element
                // This is a fold step: starting from "" with elements A and B gives "A", then "A,
                // B".
                return if (acc.isEmpty()) element.toString() else "$acc, $element"
            }
            6 -> {
                // Adds an element to a context, keeping the interceptor last
                val acc = p1 as CoroutineContext
                val element = p2 as CoroutineContext.Element
                var result: CoroutineContext = element
                // Any existing element with the same key is dropped, so the new element replaces
                // it rather than duplicating it.
                val removed = acc.minusKey(element.key)
                // If nothing else remains, the result is the element alone.
                if (removed !== EmptyCoroutineContext) {
                    val interceptor = removed[ContinuationInterceptor.Key]
                    if (interceptor == null) {
                        result = CombinedContext(removed, element)
                    } else {
                        val left = removed.minusKey(ContinuationInterceptor.Key)
                        // With acc = [Dispatcher] plus element E, left is empty and the result is
                        // (E, Dispatcher). With acc = [Job, Dispatcher], the result is ((Job, E),
                        // Dispatcher).
                        result = if (left === EmptyCoroutineContext) {
                            CombinedContext(element, interceptor)
                        } else {
                            CombinedContext(CombinedContext(left, element), interceptor)
                        }
                    }
                }
                return result
            }
            10 -> {
                val scope = p1 as Scope
                // This depends on MetadataDatabase, which selector 26 builds, being resolvable
                // from the same scope.
                return scope.get<MetadataDatabase>().metadataDao()
            }
            11 -> return FieldRegistry()
            12 -> {
                val scope = p1 as Scope
                scope.get<FieldRegistry>()
                return VCardConverter()
            }
            13 -> {
                val scope = p1 as Scope
                val registry = scope.get<FieldRegistry>()
                return ContactMetadataEncoder(registry)
            }
            14 -> {
                val scope = p1 as Scope
                // Both repositories use the application context's ContentResolver, not an
                // activity's.
                val contentResolver: ContentResolver = scope.androidContext().contentResolver
                val registry = scope.get<FieldRegistry>()
                return ContactsRepository(contentResolver, registry)
            }
            15 -> {
                val scope = p1 as Scope
                val contentResolver: ContentResolver = scope.androidContext().contentResolver
                return ContactStore(contentResolver)
            }
            17 -> {
                val scope = p1 as Scope
                // SecureTokenStore comes from selector 18, so 17, 21 and 22 all need that
                // definition registered.
                return DiskRepository(scope.get<SecureTokenStore>())
            }
            18 -> {
                val scope = p1 as Scope
                val context: Context = scope.androidContext()
                return SecureTokenStore(context)
            }
            19 -> {
                val scope = p1 as Scope
                // No selector in this class builds CloudProvider, so resolution succeeds only if
                // the scope provides one.
                return DiskFileManager(scope.get<CloudProvider>())
            }
            21 -> {
                val scope = p1 as Scope
                val settings = scope.get<SettingsController>()
                val tokenStore = scope.get<SecureTokenStore>()
                // Selector 21 depends on selector 22's SettingsController, which in turn needs
                // SecureTokenStore.
                return DrateRixClient(settings, tokenStore)
            }
            22 -> {
                val scope = p1 as Scope
                val context: Context = scope.androidContext()
                val tokenStore = scope.get<SecureTokenStore>()
                return SettingsController(context, tokenStore)
            }
            23 -> return ServerLicenseProvider()
            24 -> {
                val scope = p1 as Scope
                val context: Context = scope.androidContext()
                val provider = scope.get<ServerLicenseProvider>()
                // The license provider resolved here is the one selector 23 constructs.
                return LicenseManager(context, provider)
            }
            26 -> {
                val scope = p1 as Scope
                // build() only creates the Room instance, and Room opens this named database file
                // on first access.
                return Room.databaseBuilder(scope.androidContext(), MetadataDatabase::class.java, "yandex_sync_metadata.db")
                    .build()
            }
            else -> throw IllegalArgumentException("selector $selector")
        }
    }
}
