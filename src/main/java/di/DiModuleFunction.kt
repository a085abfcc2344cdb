@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package di

import F2.k_2
import O2.c_2
import S0.f_2
import allowance.AllowanceCheckClient
import android.content.ContentResolver
import android.content.Context
import androidx.room.Room
import auth.EncryptedTokenStore
import draterix.DrateRixClient
import contacts.ContactStore
import contacts.ContactsRepository
import contacts.DiffCalculator
import disk.CloudDiskStorage
import disk.DiskApi
import disk.DiskRepository
import disk.SyncCoordinator
import fields.FieldReader
import fields.FieldRegistry
import fields.FieldWriter
import io.ktor.client.plugins.HttpRequestRetryConfig
import io.ktor.client.plugins.HttpRetryModifyRequestContext
import io.ktor.client.plugins.websocket.BuildersKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.URLBuilder
import io.ktor.util.a_2
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.CoroutineContextKt
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ThreadContextKt
import license.LicenseValidator
import license.ServerLicenseProvider
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.fragment.koin.KoinApplicationExtKt
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import r2.w_2
import ru.zenlalia.yasync.db.MetadataDatabase
import settings.SettingsController
import sync.SyncStateDao

/**
 * One function object serves many call sites, chosen by selector; each branch casts its arguments
 * to the types that call site passes, so a mismatched selector fails with a cast error.
 */
class DiModuleFunction(val selector: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (selector) {
            0 -> return ThreadContextKt.b(p1, p2 as CoroutineContext.Element)
            1 -> return ThreadContextKt.a(p1 as ThreadContextElement<*>, p2 as CoroutineContext.Element)
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val clazz = p1 as KClass<Any>
                @Suppress("UNCHECKED_CAST")
                val types = p2 as List<KType>
                // The double bang makes a null serializer list fail at once instead of reaching
                // the lookup below.
                val serializers = f_2.O(c_2.a, types, true)!!
                return f_2.G(clazz, serializers, k_2(0, types))
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val clazz = p1 as KClass<Any>
                @Suppress("UNCHECKED_CAST")
                val types = p2 as List<KType>
                val serializers = f_2.O(c_2.a, types, true)!!
                val raw = f_2.G(clazz, serializers, k_2(1, types))
                // A null lookup result is passed through as null; only a found value is wrapped.
                return if (raw != null) w_2.z(raw) else null
            }
            4 -> {
                val scope = p1 as Scope
                val params = p2 as ParametersHolder
                return KoinApplicationExtKt.b(scope, params)
            }
            5 -> {
                val acc = p1 as String
                val element = p2 as CoroutineContext.Element
                // Joins context elements with ", " and no leading separator, so an empty
                // accumulator yields the bare element text.
                return if (acc.isEmpty()) element.toString() else "$acc, $element"
            }
            6 -> {
                // Adds an element to a context, keeping the interceptor last
                val acc = p1 as CoroutineContext
                val element = p2 as CoroutineContext.Element
                var result: CoroutineContext = element
                val removed = acc.minusKey(element.key)
                // When the accumulator held only an entry with this key, the element alone is the
                // result.
                if (removed !== EmptyCoroutineContext) {
                    val interceptor = removed[ContinuationInterceptor.Key]
                    if (interceptor == null) {
                        result = CombinedContext(removed, element)
                    } else {
                        val left = removed.minusKey(ContinuationInterceptor.Key)
                        // With nothing but the interceptor left, the pair is just element then
                        // interceptor, avoiding a combined node around an empty context.
                        result = if (left === EmptyCoroutineContext) {
                            CombinedContext(element, interceptor)
                        } else {
                            CombinedContext(CombinedContext(left, element), interceptor)
                        }
                    }
                }
                return result
            }
            7 -> return HttpRequestRetryConfig.g(p1 as HttpRetryModifyRequestContext, p2 as HttpRequestBuilder)
            8 -> return BuildersKt.o(p1 as URLBuilder, p2 as URLBuilder)
            9 -> return BuildersKt.p(p1 as URLBuilder, p2 as URLBuilder)
            10 -> {
                val scope = p1 as Scope
                return scope.get<MetadataDatabase>().metadataDatabase()
            }
            11 -> return FieldRegistry()
            12 -> {
                val scope = p1 as Scope
                // The registry is resolved here even though the writer does not take it, so a
                // missing registry binding fails when the writer is created.
                scope.get<FieldRegistry>()
                return FieldWriter()
            }
            13 -> {
                val scope = p1 as Scope
                val registry = scope.get<FieldRegistry>()
                return FieldReader(registry)
            }
            14 -> {
                val scope = p1 as Scope
                val contentResolver: ContentResolver = scope.androidContext().contentResolver
                val registry = scope.get<FieldRegistry>()
                return ContactsRepository(contentResolver, registry)
            }
            15 -> {
                val scope = p1 as Scope
                val contentResolver: ContentResolver = scope.androidContext().contentResolver
                return ContactStore(contentResolver)
            }
            16 -> {
                val calculator = DiffCalculator()
                // The formatter is built and configured but not kept; only the calculator is
                // returned.
                SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).timeZone = TimeZone.getTimeZone("GMT")
                return calculator
            }
            17 -> {
                val scope = p1 as Scope
                return DiskRepository(scope.get<EncryptedTokenStore>())
            }
            18 -> {
                val scope = p1 as Scope
                val context: Context = scope.androidContext()
                return EncryptedTokenStore(context)
            }
            19 -> {
                val scope = p1 as Scope
                return CloudDiskStorage(scope.get<DiskApi>())
            }
            20 -> {
                val scope = p1 as Scope
                // Resolving the DAO first makes a missing binding fail before the coordinator is
                // built.
                scope.get<SyncStateDao>()
                val coordinator = SyncCoordinator(0)
                w_2.a(a_2(9))
                return coordinator
            }
            21 -> {
                val scope = p1 as Scope
                val settings = scope.get<SettingsController>()
                val tokenStore = scope.get<EncryptedTokenStore>()
                return DrateRixClient(settings, tokenStore)
            }
            22 -> {
                val scope = p1 as Scope
                val context: Context = scope.androidContext()
                val tokenStore = scope.get<EncryptedTokenStore>()
                return SettingsController(context, tokenStore)
            }
            23 -> return ServerLicenseProvider()
            24 -> {
                val scope = p1 as Scope
                val context: Context = scope.androidContext()
                val provider = scope.get<ServerLicenseProvider>()
                return LicenseValidator(context, provider)
            }
            25 -> return AllowanceCheckClient()
            26 -> {
                val scope = p1 as Scope
                // The file name fixes where the metadata is stored; changing it starts with an
                // empty database.
                return Room.databaseBuilder(scope.androidContext(), MetadataDatabase::class.java, "yandex_sync_metadata.db")
                    .build()
            }
            27 -> return CoroutineContextKt.c(p1 as Boolean, p2 as CoroutineContext.Element)
            28 -> return CoroutineContextKt.b(p1 as CoroutineContext, p2 as CoroutineContext.Element)
            else -> return SafeCollector.a(p1 as Int, p2 as CoroutineContext.Element)
        }
    }
}
