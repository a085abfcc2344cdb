package app.sync

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import app.contacts.ContactRepository
import app.metadata.ContactMetadata
import app.metadata.ContactMetadataEncoder
import app.metadata.VCardConverter
import app.settings.ConflictStrategy
import app.settings.SettingsController
import contacts.ContactRecord
import contacts.ContactStore
import contacts.ContactsRepository
import dao.MetadataDao
import dao.SyncStateEntity
import draterix.DrateRixClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Keeps the contacts of the app's account in step with the user's address book on the contacts
 * server. Local changes are found through the provider's DIRTY and DELETED flags and SOURCE_ID (the
 * contact's resource URL), server changes through the ETags remembered in the metadata database.
 */
class ContactSyncAdapter(context: Context) : AbstractThreadedSyncAdapter(context, true), KoinComponent {

    /**
     * runBlocking holds the sync thread until the whole run ends; the framework calls this off the
     * main thread.
     */
    override fun onPerformSync(account: Account, extras: Bundle?, authority: String?, provider: ContentProviderClient?, syncResult: SyncResult) {
        runBlocking { runSync(this@ContactSyncAdapter, account, syncResult) }
    }

    /** Downloads one server contact into the account: a new raw contact, or new rows for [rawId]. */
    suspend fun downloadContact(account: Account, href: String, etag: String?, rawId: Long?): Long {
        // uid comes from the vCard; when it has none, a random UUID is used for a new contact.
        val (uid, vCardRows) = VCardConverter.parseVCard(get<DrateRixClient>().getVCard(href))
        val dao = get<MetadataDao>()
        val metadata = dao.get(href)?.metadata
        // Metadata saved at an earlier upload is merged back, so fields the vCard cannot hold
        // survive a download.
        val rows = if (metadata == null) ArrayList(vCardRows) else get<ContactMetadataEncoder>().mergeVCardRows(
            vCardRows, ContactMetadataEncoder.toRows(Json.decodeFromString(ContactMetadata.serializer(), metadata)))
        val store = get<ContactStore>()
        // With rawId, that contact's rows are replaced in place and its id is kept.
        val id = if (rawId == null) store.restoreContacts(uid ?: UUID.randomUUID().toString(), account.name, href, rows)
        else rawId.also { store.replaceRows(it, rows) }
        // The old metadata is kept with the server's ETag, so the next sync sees this version as
        // known.
        dao.save(SyncStateEntity().apply { sourceId = href; rawContactId = id; this.etag = etag; this.metadata = metadata })
        return id
    }

    /** Uploads one local contact as vCard 3.0 to [path], keeping what the vCard loses as metadata. */
    suspend fun uploadContact(record: ContactRecord, etag: String?, folder: String?, path: String) {
        val vcard = get<VCardConverter>().toVCard(record, folder)
        val newEtag = get<DrateRixClient>().putVCard(path, vcard, etag)
        // Runs only after putVCard returns; an exception there also skips the metadata save below.
        get<ContactStore>().markSynced(record.rawId, path)
        val metadata = get<ContactMetadataEncoder>().encode(record.copy(sourceId = path), record.data.hashCode().toString())
        get<MetadataDao>().save(SyncStateEntity().apply { sourceId = path; rawContactId = record.rawId; this.etag = newEtag; this.metadata = metadata })
    }

    companion object {
        private const val TAG = "ContactSync"

        /** One sync of the account; writes the figures, the status and the sync log. */
        @JvmStatic
        suspend fun runSync(owner: ContactSyncAdapter, account: Account?, syncResult: SyncResult?) {
            val context = owner.context
            val status = BackupStatusStore(context)
            // With no account nothing is marked running, so the stored status keeps its previous
            // value.
            if (account == null) {
                log(context, "Синхронизация не запущена: нет аккаунта")
                return
            }
            // The message is cleared, so a running status never shows the previous result.
            status.preferences().edit().putString("status", "running").putLong("timestamp", System.currentTimeMillis()).putString("message", "").apply()
            try {
                val counts = owner.sync(account)
                // Both deletion counts go to numDeletes; the checked count is not reported to the
                // framework.
                syncResult?.stats?.apply { numInserts += counts[1].toLong(); numDeletes += (counts[3] + counts[4]).toLong(); numUpdates += counts[2].toLong() }
                owner.get<SettingsController>().saveLastSync(counts[0], counts[1], counts[2], counts[3], counts[4])
                val message = "Проверено ${counts[0]}, отправлено ${counts[1]}, загружено ${counts[2]}, удалено на сервере ${counts[3]}, удалено на телефоне ${counts[4]}"
                log(context, message)
                // Unlike setDone, the timestamp stays at the start time and the message lists all
                // five figures.
                status.preferences().edit().putString("status", "done").putString("message", message).apply()
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка синхронизации", e)
                // A nonzero numIoExceptions counts as a soft error, which the sync framework may
                // retry with backoff.
                syncResult?.stats?.numIoExceptions = (syncResult?.stats?.numIoExceptions ?: 0) + 1
                log(context, "Ошибка: ${e.message}")
                status.setError("Ошибка синхронизации: ${e.message}")
            }
        }

        /** Appends a line "dd.MM HH:mm:ss [SYNC]: message" to sync_log.txt. */
        fun log(context: Context, message: String) {
            // Local time in the default locale, with no year.
            val time = SimpleDateFormat("dd.MM HH:mm:ss", Locale.getDefault()).format(Date())
            // MODE_APPEND keeps earlier lines; this function never trims the file.
            context.openFileOutput("sync_log.txt", Context.MODE_APPEND).use { it.write("$time [SYNC]: $message\n".toByteArray()) }
        }

        /** The time of a vCard's REV line, or 0. */
        fun revision(vcard: String): Long = Regex("(?m)^REV:(\\S+)").find(vcard)?.groupValues?.get(1)?.let {
            // Only the yyyy-MM-ddTHH:mm:ssZ form parses as UTC; any other form, or no REV, gives
            // 0.
            runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)!!.time }.getOrNull()
        } ?: 0L
    }

    /** Returns [checked, uploaded, downloaded, deleted on the server, deleted on the phone]. */
    private suspend fun sync(account: Account): IntArray {
        val settings = get<SettingsController>()
        val client = get<DrateRixClient>()
        val store = get<ContactStore>()
        val dao = get<MetadataDao>()
        // A chosen address book wins; otherwise one is looked up, and none found fails the whole
        // run.
        val book = settings.getSelectedAddressBookUrl().ifEmpty { client.findAddressBookUrl() ?: throw IllegalStateException("Адресная книга не найдена") }
        val strategy = settings.settingsFlow.first().conflictStrategy
        // An empty default group means uploads get no folder.
        val folder = settings.getDefaultContactGroup().ifEmpty { null }
        val trash = ContactRepository(context).getTrashIds()
        // Maps href to ETag for every server contact; counts[0] is this size.
        val remote = client.listContacts(book).associate { it.url to it.etag }
        val known = dao.getAll().associateBy { it.sourceId }
        // Trashed contacts are left out, so while in the trash they are neither uploaded nor
        // deleted.
        val local = get<ContactsRepository>().getContacts().filter { it.rawId !in trash }
        val counts = IntArray(5)
        counts[0] = remote.size
        for (record in local) {
            val href = record.sourceId
            when {
                record.deleted && href != null -> {
                    // Deleted on the phone: removed from the server only if still listed there,
                    // then purged locally with its sync state.
                    if (href in remote) { client.deleteContact(href); counts[3]++ }
                    store.purge(record.rawId); dao.delete(href)
                }
                // Never uploaded, so only the local row is purged.
                record.deleted -> store.purge(record.rawId)
                href == null -> {
                    // The path is book followed directly by a random name, so book must end with a
                    // separator.
                    val path = "$book${UUID.randomUUID()}.vcf"
                    uploadContact(record.copy(uid = path), null, folder, path); counts[1]++
                }
                // Gone from the server: a local edit is uploaded again, otherwise the server's
                // deletion is applied on the phone.
                href !in remote -> {
                    if (record.dirty) { uploadContact(record, null, folder, href); counts[1]++ }
                    else { store.purge(record.rawId); dao.delete(href); counts[4]++ }
                }
                // ETag unchanged since the last sync means the server copy did not change, so only
                // a local edit is sent.
                remote[href] == known[href]?.etag -> if (record.dirty) { uploadContact(record, remote[href], folder, href); counts[1]++ }
                // Server changed: a clean local copy takes the server version; a conflict goes to
                // the strategy, and a local win uploads.
                !record.dirty || localLoses(strategy, record, href) -> { downloadContact(account, href, remote[href], record.rawId); counts[2]++ }
                else -> { uploadContact(record, remote[href], folder, href); counts[1]++ }
            }
        }
        // Server contacts matched by no local source id are new there and are downloaded as new
        // raw contacts.
        val localHrefs = local.mapNotNull { it.sourceId }.toSet()
        for ((href, etag) in remote) if (href !in localHrefs) { downloadContact(account, href, etag, null); counts[2]++ }
        return counts
    }

    /** Whether the server's version wins a conflict (both sides changed since the last sync). */
    private suspend fun localLoses(strategy: ConflictStrategy, record: ContactRecord, href: String): Boolean = when (strategy) {
        ConflictStrategy.KEEP_LOCAL -> false
        ConflictStrategy.KEEP_REMOTE -> true
        // Fetches the server vCard again only to read REV; both times are in ms, and a local time
        // of 0 loses to any parsed REV.
        ConflictStrategy.NEWEST_WINS -> revision(get<DrateRixClient>().getVCard(href)) > lastUpdated(record.rawId)
    }

    /**
     * The update time lives on the aggregate contact, so the raw contact's CONTACT_ID is looked up
     * first; any miss gives 0.
     */
    private fun lastUpdated(rawId: Long): Long {
        val resolver = context.contentResolver
        val contactId = resolver.query(ContactsContract.RawContacts.CONTENT_URI, arrayOf(ContactsContract.RawContacts.CONTACT_ID),
            "${ContactsContract.RawContacts._ID} = ?", arrayOf(rawId.toString()), null)?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return 0L
        return resolver.query(ContactsContract.Contacts.CONTENT_URI, arrayOf(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP),
            "${ContactsContract.Contacts._ID} = ?", arrayOf(contactId.toString()), null)?.use { if (it.moveToFirst()) it.getLong(0) else 0L } ?: 0L
    }
}
