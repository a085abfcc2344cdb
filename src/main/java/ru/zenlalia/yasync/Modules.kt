package ru.zenlalia.yasync

import androidx.room.Room
import app.admin.AdminApiClient
import app.auth.SecureTokenStore
import app.contacts.ContactRepository
import app.metadata.ContactMetadataEncoder
import app.metadata.VCardConverter
import app.settings.SettingsController
import contacts.ContactStore
import contacts.ContactsRepository
import draterix.DrateRixClient
import disk.CloudProvider
import disk.DiskFileManager
import disk.DiskRepository
import fields.FieldRegistry
import license.LicenseManager
import license.ServerLicenseProvider
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import ru.zenlalia.yasync.db.MetadataDatabase

/** The settings controller under the name the start jobs inject it by. */
typealias SyncRepository = SettingsController

/** Contacts storage: the sync metadata database and the contact readers and writers. */
val contactsModule = module {
    single { Room.databaseBuilder(androidContext(), MetadataDatabase::class.java, "yandex_sync_metadata.db").build() }
    single { get<MetadataDatabase>().metadataDao() }
    single { FieldRegistry() }
    single { VCardConverter() }
    single { ContactMetadataEncoder(get()) }
    single { ContactsRepository(androidContext().contentResolver, get()) }
    single { ContactRepository(androidContext()) }
    single { ContactStore(androidContext().contentResolver) }
}

/** Outside services: tokens, Yandex Disk, the contacts server, the licence server. */
val apiModule = module {
    single { SecureTokenStore(androidContext()) }
    single { ServerLicenseProvider() }
    single { AdminApiClient(androidContext()) }
    single { DrateRixClient(get(), get()) }
    single<CloudProvider> { DiskRepository(get()) }
    single { DiskFileManager(get()) }
}

/** Settings and licence state. */
val repositoryModule = module {
    single { SettingsController(androidContext(), get()) }
    single { LicenseManager(androidContext(), get()) }
}

/** Nothing in the code names what this module holds; it stays empty. */
val auditModule = module { }
