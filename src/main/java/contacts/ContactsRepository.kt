package contacts

import android.content.ContentResolver
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import fields.FieldRegistry

/** Reads the raw contacts of the app's account, deleted ones included, with their data rows. */
class ContactsRepository(
    private val contentResolver: ContentResolver,
    private val registry: FieldRegistry,
) {
    fun getContacts(): List<ContactRecord> {
        // Only the columns that the registry names are read; distinct because several mappings
        // share dataN names.
        val columns = registry.fieldMappings.flatMap { it.dataColumns }.distinct()
        val contacts = mutableListOf<ContactRecord>()
        // A null cursor leaves the list empty.
        contentResolver.query(
            RawContacts.CONTENT_URI,
            arrayOf(RawContacts._ID, RawContacts.SOURCE_ID, RawContacts.DELETED, RawContacts.DIRTY),
            "${RawContacts.ACCOUNT_TYPE} = ?", arrayOf(ACCOUNT_TYPE), null,
        )?.use { c ->
            while (c.moveToNext()) {
                // One data query per raw contact.
                val rawId = c.getLong(0)
                val rows = readRows(rawId, columns)
                // data1 of the name row is the display name; null when the contact has no name
                // row.
                val name = rows.firstOrNull { it.mimeType == "vnd.android.cursor.item/name" }?.values?.get("data1")
                // Column 1, SOURCE_ID, fills both uid and sourceId.
                contacts += ContactRecord(rawId, c.getString(1), c.getString(1), name, rows, c.getInt(2) != 0, c.getInt(3) != 0)
            }
        }
        return contacts
    }

    private fun readRows(rawId: Long, columns: List<String>): List<NamedEntry> {
        val rows = mutableListOf<NamedEntry>()
        contentResolver.query(
            Data.CONTENT_URI,
            arrayOf(Data._ID, Data.MIMETYPE, Data.IS_PRIMARY, Data.IS_SUPER_PRIMARY) + columns,
            "${Data.RAW_CONTACT_ID} = ?", arrayOf(rawId.toString()), null,
        )?.use { c ->
            while (c.moveToNext()) {
                // Offset 4 skips _ID, MIMETYPE, IS_PRIMARY and IS_SUPER_PRIMARY; a null column
                // gives a null value.
                val values = columns.mapIndexed { i, column -> column to c.getString(i + 4) }.toMap()
                rows += NamedEntry(c.getLong(0), c.getString(1), values, c.getInt(2) != 0, c.getInt(3) != 0)
            }
        }
        return rows
    }

    companion object {
        const val ACCOUNT_TYPE = "ru.zenlalia.yasync"
    }
}
