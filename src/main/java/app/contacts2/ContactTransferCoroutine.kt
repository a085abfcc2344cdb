/*
 * For each raw contact ID, in list order, reads the source raw contact's starred flag, data rows
 * and group memberships, plus the aggregated contact's photo when the raw contact has none. It
 * builds one ContentProviderOperation batch that inserts a new raw contact under the fixed account
 * type and accountName, and attaches every copied row to it by back reference. Each contact's
 * batch is applied on its own, so a failure is logged to logcat and sync_log.txt and the loop
 * continues. After a successful batch, a starred contact gets starred set again on the new raw
 * contact and its aggregate. onProgress receives the processed count and the total after each
 * contact, whether it succeeded or failed.
 */
package app.contacts2

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import app.draterix.ForwardingInvoker
import app.contacts.ContactRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale

// Copies each raw contact (data rows, photo, group tags, starred flag) into the sync account.
internal class ContactTransferCoroutine(
    private val rawIds: List<Long>,
    private val resolverHolder: ContactRepository,
    private val accountName: String,
    private val onProgress: ForwardingInvoker
) {
    /**
     * All provider queries and the batch run on the calling thread; an empty rawIds list issues no
     * queries and never calls onProgress.
     */
    fun run() {
        val total = rawIds.size
        // Columns copied from each source data row; _id and raw_contact_id are left out so that
        // the inserted rows get new IDs and point at the new raw contact.
        val columns = arrayOf("mimetype", "is_primary", "is_super_primary", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10", "data11", "data12", "data13", "data14", "data15")
        var processed = 0
        rawIds.forEach { rawId ->
            val ops = ArrayList<android.content.ContentProviderOperation>()
            // ops is empty here, so this is always 0, the index of the raw contact insert that
            // every data insert below references for its raw_contact_id.
            val backRefIndex = ops.size
            // Stays 0 if the query returns null or finds no row, and then the contact is copied
            // unstarred.
            var starred = 0
            resolverHolder.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, arrayOf("starred"), "_id = ?", arrayOf(rawId.toString()), null)?.use { cursor ->
                if (cursor.moveToFirst()) starred = cursor.getInt(0)
            }
            // The caller_is_syncadapter parameter marks the insert as made by a sync adapter, so
            // the provider does not flag the new raw contact as dirty.
            ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build())
                .withValue("account_type", "ru.zenlalia.yasync")
                .withValue("account_name", accountName)
                .withValue("starred", starred)
                .build())
            var hasPhoto = false
            resolverHolder.contentResolver.query(ContactsContract.Data.CONTENT_URI, columns, "raw_contact_id = ?", arrayOf(rawId.toString()), null)?.use { dataCursor ->
                while (dataCursor.moveToNext()) {
                    // A null mimetype becomes an empty string, which matches neither check below,
                    // so the row is still copied.
                    val mimeType = dataCursor.getString(dataCursor.getColumnIndexOrThrow("mimetype")) ?: ""
                    // The photo row itself is still copied by this loop; the flag only suppresses
                    // the aggregated-photo fallback further down.
                    if (mimeType == "vnd.android.cursor.item/photo") hasPhoto = true
                    // Membership rows are not copied, because their data1 holds a source group ID;
                    // they become tag rows further down.
                    if (mimeType == "vnd.android.cursor.item/group_membership") continue
                    val op = android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    op.withValueBackReference("raw_contact_id", backRefIndex)
                    op.withValue("mimetype", mimeType)
                    val isPrimary = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("is_primary"))
                    val isSuperPrimary = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("is_super_primary"))
                    // Zero flags are not written, so the provider's default applies to them.
                    if (isPrimary != 0) op.withValue("is_primary", isPrimary)
                    if (isSuperPrimary != 0) op.withValue("is_super_primary", isSuperPrimary)
                    // 1 until 16 yields data1 through data15, and data15 carries the photo blob
                    // for photo rows.
                    for (i in 1 until 16) {
                        val columnName = "data$i"
                        // getColumnIndex returns -1 for a missing column, which the check below
                        // skips.
                        val columnIndex = dataCursor.getColumnIndex(columnName)
                        if (columnIndex >= 0 && !dataCursor.isNull(columnIndex)) {
                            // Null values were skipped above.
                            when (dataCursor.getType(columnIndex)) {
                                // Each value is copied with its stored type, so blobs stay byte
                                // arrays and integers stay Long; null values never reach this
                                // point.
                                Cursor.FIELD_TYPE_INTEGER -> op.withValue(columnName, dataCursor.getLong(columnIndex))
                                Cursor.FIELD_TYPE_FLOAT -> op.withValue(columnName, dataCursor.getFloat(columnIndex))
                                Cursor.FIELD_TYPE_STRING -> op.withValue(columnName, dataCursor.getString(columnIndex))
                                Cursor.FIELD_TYPE_BLOB -> op.withValue(columnName, dataCursor.getBlob(columnIndex))
                            }
                        }
                    }
                    ops.add(op.build())
                }
            }
            // No photo row of its own: fall back to the aggregated contact's photo
            if (!hasPhoto) {
                try {
                    // 0 means no contact was found, and the > 0 check below then skips the
                    // fallback.
                    var srcContactId = 0L
                    resolverHolder.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, arrayOf("contact_id"), "_id = ?", arrayOf(rawId.toString()), null)?.use { cursor ->
                        if (cursor.moveToFirst()) srcContactId = cursor.getLong(0)
                    }
                    if (srcContactId > 0) {
                        // For contact 42 this is the contacts/42/photo directory of the aggregated
                        // contact.
                        val photoUri = Uri.withAppendedPath(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, srcContactId.toString()), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
                        // Only the first row's data15 is read; no row gives null.
                        val photoData = resolverHolder.contentResolver.query(photoUri, arrayOf("data15"), null, null, null)?.use { cursor -> if (cursor.moveToFirst()) cursor.getBlob(0) else null }
                        // An empty blob is treated the same as no photo.
                        if (photoData != null && photoData.isNotEmpty()) {
                            ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference("raw_contact_id", backRefIndex)
                                .withValue("mimetype", "vnd.android.cursor.item/photo")
                                .withValue("data15", photoData)
                                .withValue("is_primary", 1)
                                .withValue("is_super_primary", 1)
                                .build())
                        }
                    }
                } catch (e: Exception) {
                    // Any failure in the fallback is only logged, and the contact is still
                    // transferred without a photo.
                    android.util.Log.w("ContactRepository", "Не удалось перенести фото агрегированного контакта: ${e.message}")
                }
            }
            // Group memberships become tags, except for system groups
            val tags = LinkedHashSet<String>()
            resolverHolder.contentResolver.query(ContactsContract.Data.CONTENT_URI, arrayOf("data1"), "raw_contact_id = ? AND mimetype = ?", arrayOf(rawId.toString(), "vnd.android.cursor.item/group_membership"), null)?.use { groupCursor ->
                while (groupCursor.moveToNext()) {
                    // data1 of a membership row is the _id of the group row.
                    val groupId = groupCursor.getLong(0)
                    // One extra Groups query is made per membership row.
                    resolverHolder.contentResolver.query(ContactsContract.Groups.CONTENT_URI, arrayOf("title"), "_id = ?", arrayOf(groupId.toString()), null)?.use { grpCursor ->
                        if (grpCursor.moveToFirst()) {
                            val title = grpCursor.getString(0) ?: ""
                            // Blank titles and the listed system group titles, compared ignoring
                            // case, are skipped.
                            if (!title.isBlank() && !title.equals("My Contacts", ignoreCase = true) && !title.equals("Starred in Android", ignoreCase = true) && !title.equals("Starred contacts", ignoreCase = true) && !title.equals("Favourites", ignoreCase = true) && !title.equals("Мои контакты", ignoreCase = true) && !title.equals("Избранное", ignoreCase = true)) {
                                tags.add(title)
                            }
                        }
                    }
                }
            }
            // Because that title is filtered out above, starred contacts get this tag exactly
            // once.
            if (starred == 1) tags.add("Избранное")
            for (tagName in tags) {
                // Each tag becomes a row of the custom tag MIME type, with the tag name in data1.
                ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference("raw_contact_id", backRefIndex)
                    .withValue("mimetype", "vnd.android.cursor.item/vnd.ru.zenlalia.yasync.tag")
                    .withValue("data1", tagName)
                    .build())
            }
            try {
                // An exception from any operation skips the starred step and goes to the logging
                // below.
                val results = resolverHolder.contentResolver.applyBatch("com.android.contacts", ops)
                // results[0] belongs to the raw contact insert at backRefIndex.
                if (starred == 1 && results.isNotEmpty()) {
                    try {
                        // The last path segment of the returned URI is the new raw contact ID; a
                        // non-numeric segment gives null and skips the step.
                        val targetRawId = results[0].uri?.lastPathSegment?.let { it.toLongOrNull() }
                        if (targetRawId != null) {
                            // Finds the aggregate that the provider joined the new raw contact to.
                            resolverHolder.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, arrayOf("contact_id"), "_id = ?", arrayOf(targetRawId.toString()), null)?.use { cursor ->
                                if (cursor.moveToFirst()) {
                                    val targetContactId = cursor.getLong(0)
                                    val values = ContentValues()
                                    values.put("starred", 1)
                                    // These updates omit the sync adapter parameter, unlike the
                                    // insert, and starred is written to both the raw contact and
                                    // its aggregate.
                                    resolverHolder.contentResolver.update(ContactsContract.RawContacts.CONTENT_URI, values, "_id = ?", arrayOf(targetRawId.toString()))
                                    val contactValues = ContentValues()
                                    contactValues.put("starred", 1)
                                    resolverHolder.contentResolver.update(ContactsContract.Contacts.CONTENT_URI, contactValues, "_id = ?", arrayOf(targetContactId.toString()))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // The new contact is kept even if setting starred fails.
                        android.util.Log.w("ContactRepository", "Не удалось установить STARRED: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                Log.e("ContactRepository", "Transfer failed for rawId $rawId", e)
                try {
                    // The timestamp has day, month and time but no year, and it uses the device's
                    // default locale.
                    val line = "${SimpleDateFormat("dd.MM HH:mm:ss", Locale.getDefault()).format(Date())} [МИГРАЦИЯ]: ❌ applyBatch rawId=$rawId: ${e.message}\n"
                    // MODE_APPEND adds to the app's private sync_log.txt, creating it if it is
                    // absent.
                    resolverHolder.context.openFileOutput("sync_log.txt", Context.MODE_APPEND).use { stream ->
                        stream.write(line.toByteArray(Charsets.UTF_8))
                    }
                } catch (ignored: Exception) {
                    // writing the sync log is best effort
                }
            }
            // Failed contacts are counted too, so the last call always reports total of total.
            processed++
            onProgress.invoke(processed, total)
        }
    }
}
