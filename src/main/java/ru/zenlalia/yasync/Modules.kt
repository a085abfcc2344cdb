package ru.zenlalia.yasync

import app.admin.AdminApiClient
import app.auth.SecureTokenStore
import app.contacts.ContactRepository
import app.metadata.ContactMetadataEncoder
import app.metadata.VCardConverter
import app.settings.SettingsController
import contacts.ContactStore
import contacts.ContactsRepository
import dao.MetadataDao
import di.DiModuleFunction
import draterix.DrateRixClient
import disk.CloudProvider
import disk.DiskFileManager
import fields.FieldRegistry
import license.LicenseManager
import license.ServerLicenseProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import ru.zenlalia.yasync.db.MetadataDatabase

/** Contacts storage: the sync metadata database and the contact readers and writers. */
val contactsModule = module {
    single<MetadataDatabase> { built(26, it) }
    single<MetadataDao> { built(10, it) }
    single<FieldRegistry> { built(11, it) }
    single<VCardConverter> { built(12, it) }
    single<ContactMetadataEncoder> { built(13, it) }
    single<ContactsRepository> { built(14, it) }
    single { ContactRepository(androidContext()) }
    single<ContactStore> { built(15, it) }
}

/** Outside services: tokens, Yandex Disk, the contacts server, the licence server. */
val apiModule = module {
    single<SecureTokenStore> { built(18, it) }
    single<ServerLicenseProvider> { built(23, it) }
    single { AdminApiClient(androidContext()) }
    single<DrateRixClient> { built(21, it) }
    single<CloudProvider> { built(17, it) }
    single<DiskFileManager> { built(19, it) }
}

/** Settings and licence state. */
val repositoryModule = module {
    single<SettingsController> { built(22, it) }
    single<LicenseManager> { built(24, it) }
}

/** The definition that DiModuleFunction builds under [selector]. */
@Suppress("UNCHECKED_CAST")
private fun <T> Scope.built(selector: Int, params: ParametersHolder): T = DiModuleFunction(selector)(this, params) as T

/** The audit module among the app's Koin modules; it declares no definitions. */
val auditModule = module { }
