package contacts

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts

/**
 * Writes contacts of the app's account into the Contacts provider. A contact that comes with its
 * server id (sourceId) is written as the sync adapter, so it is not marked for upload; one without
 * is written as a local change, so the next sync uploads it.
 */
class ContactStore(private val contentResolver: ContentResolver) {

    /** Inserts a raw contact for [accountName] with [rows] (NamedEntry items); returns its id. */
    fun restoreContacts(uid: String, accountName: String, sourceId: String?, rows: List<*>): Long {
        // Operation 0 is the raw contact. Each row refers back to its id through back-reference
        // index 0, and the id is read from result 0.
        val ops = arrayListOf(
            ContentProviderOperation.newInsert(uri(RawContacts.CONTENT_URI, sourceId != null))
                .withValue(RawContacts.ACCOUNT_TYPE, ContactsRepository.ACCOUNT_TYPE)
                .withValue(RawContacts.ACCOUNT_NAME, accountName)
                .withValue(RawContacts.SOURCE_ID, sourceId)
                .withValue(RawContacts.SYNC1, uid)
                .build()
        )
        // Items that are not NamedEntry are skipped without error.
        rows.filterIsInstance<NamedEntry>().forEach { ops += insertRow(it, sourceId != null).withValueBackReference(Data.RAW_CONTACT_ID, 0).build() }
        val results = contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        // The new id is the last path segment of the inserted URI, e.g. .../raw_contacts/42 gives
        // 42.
        return results[0].uri!!.lastPathSegment!!.toLong()
    }

    /** Replaces every data row of a raw contact with [rows], as the sync adapter. */
    fun replaceRows(rawId: Long, rows: List<NamedEntry>) {
        // The delete runs before the inserts in the same batch, so the old rows go first and the
        // new ones replace them.
        val ops = arrayListOf(
            ContentProviderOperation.newDelete(uri(Data.CONTENT_URI, true))
                .withSelection("${Data.RAW_CONTACT_ID} = ?", arrayOf(rawId.toString())).build()
        )
        rows.forEach { ops += insertRow(it, true).withValue(Data.RAW_CONTACT_ID, rawId).build() }
        contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
    }

    /** Records the server id of a raw contact and clears its DIRTY flag. */
    fun markSynced(rawId: Long, sourceId: String) {
        val values = android.content.ContentValues().apply {
            put(RawContacts.SOURCE_ID, sourceId)
            // Written as the sync adapter, so this update does not set DIRTY again.
            put(RawContacts.DIRTY, 0)
        }
        contentResolver.update(uri(RawContacts.CONTENT_URI, true), values, "${RawContacts._ID} = ?", arrayOf(rawId.toString()))
    }

    /** Removes a raw contact for good (not to the DELETED state). */
    fun purge(rawId: Long) {
        // As the sync adapter, the delete removes the row; without that flag the provider would
        // only set DELETED.
        contentResolver.delete(uri(RawContacts.CONTENT_URI, true), "${RawContacts._ID} = ?", arrayOf(rawId.toString()))
    }

    private fun insertRow(row: NamedEntry, asSyncAdapter: Boolean): ContentProviderOperation.Builder {
        val builder = ContentProviderOperation.newInsert(uri(Data.CONTENT_URI, asSyncAdapter))
            .withValue(Data.MIMETYPE, row.mimeType)
            .withValue(Data.IS_PRIMARY, if (row.isPrimary) 1 else 0)
            .withValue(Data.IS_SUPER_PRIMARY, if (row.isSuperPrimary) 1 else 0)
        // Every column of the row is copied as is, null values included.
        row.values.forEach { (column, value) -> builder.withValue(column, value) }
        return builder
    }

    /**
     * With CALLER_IS_SYNCADAPTER=true the provider does not mark the change as a local edit to
     * upload.
     */
    private fun uri(base: Uri, asSyncAdapter: Boolean): Uri =
        if (!asSyncAdapter) base
        else base.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()
}
