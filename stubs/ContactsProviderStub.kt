/*
 * Stand-in for the device's Contacts and CallLog providers, which Robolectric does not have: a small
 * SQLite database behind one ContentProvider for the `com.android.contacts` and `call_log`
 * authorities, with only the URIs, columns and operations the app calls. Each raw contact is its own
 * aggregate (contact_id = raw _id); a name row without a display name gets one built from its parts,
 * as the real provider does. Writes by an ordinary caller mark the raw contact dirty, and its
 * delete only sets `deleted`; a caller with `caller_is_syncadapter=true` removes rows for real.
 * Tests and the start command register it with ContactsProviderStub.register().
 */
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.ContactsContract
import org.robolectric.Robolectric
import java.io.File

class ContactsProviderStub : ContentProvider() {
    internal lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) = SCHEMA.forEach(db::execSQL)
            override fun onUpgrade(db: SQLiteDatabase, old: Int, new: Int) = Unit
        }.writableDatabase
        return true
    }

    /**
     * Always null in this stub, unlike the real provider, which returns a MIME type for each URI
     * it knows.
     */
    override fun getType(uri: Uri): String? = null

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? {
        val s = uri.pathSegments
        // An id on the path is ignored here, so raw_contacts/5 returns every row the selection
        // matches; the real provider limits the result to that row.
        val (table, where, whereArgs) = when {
            uri.authority == CallLogAuthority -> Triple("calls", selection, args)
            s[0] == "raw_contacts" -> Triple("raw_contacts", selection, args)
            s[0] == "data" -> Triple("data_view", selection, args)
            s[0] == "groups" -> Triple("groups", selection, args)
            s[0] == "phone_lookup" -> return phoneLookup(s[1], projection)
            s[0] == "contacts" && s.size == 3 && s[2] == "photo" ->
                Triple("data", "raw_contact_id = ? AND mimetype = ?", arrayOf(s[1], PHOTO))
            s[0] == "contacts" -> Triple("contacts_view", selection, args)
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
        return db.query(table, projection, where, whereArgs, null, null, sort)
    }

    /**
     * Matches only when the digits are equal after dropping +, spaces, dashes and brackets; the
     * real provider's matching is looser than this.
     */
    private fun phoneLookup(number: String, projection: Array<String>?): Cursor {
        val digits = number.filter(Char::isDigit)
        return db.query(
            "data_view d JOIN contacts_view c ON c._id = d.contact_id",
            projection?.map { if (it == "_id") "c._id AS _id" else "c.$it" }?.toTypedArray(),
            "d.mimetype = ? AND d.deleted = 0 AND replace(replace(replace(replace(replace(d.data1,'+',''),' ',''),'-',''),'(',''),')','') = ?",
            arrayOf(PHONE, digits), null, null, null,
        )
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val v = ContentValues(values ?: ContentValues())
        val table = tableOf(uri)
        if (table == "raw_contacts" && !isSyncAdapter(uri)) v.put("dirty", 1)
        if (table == "raw_contacts") v.put("updated", System.currentTimeMillis())
        val id = db.insertOrThrow(table, null, v)
        when (table) {
            "raw_contacts" -> db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", arrayOf(id))
            "data" -> touch(v.getAsLong("raw_contact_id"), uri)
        }
        notify(uri)
        return Uri.withAppendedPath(uri, id.toString())
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        val table = tableOf(uri)
        val v = ContentValues(values ?: ContentValues())
        val (where, whereArgs) = byId(uri, selection, args)
        if (table == "raw_contacts" && !isSyncAdapter(uri) && !v.containsKey("dirty")) v.put("dirty", 1)
        // The version column is never raised here, unlike the real provider, which increments it
        // whenever the raw contact or its data changes.
        if (table == "raw_contacts") v.put("updated", System.currentTimeMillis())
        val touched = if (table == "data") rawIdsOf(where, whereArgs) else emptyList()
        val count = if (table == "contacts") db.update("raw_contacts", v, where?.replace("_id", "contact_id"), whereArgs)
        else db.update(table, v, where, whereArgs)
        touched.forEach { touch(it, uri) }
        notify(uri)
        return count
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val table = tableOf(uri)
        val (where, whereArgs) = byId(uri, selection, args)
        val count = when {
            table == "raw_contacts" && !isSyncAdapter(uri) -> {
                val v = ContentValues().apply { put("deleted", 1); put("dirty", 1) }
                db.update("raw_contacts", v, where, whereArgs)
            }
            table == "raw_contacts" -> {
                db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE ${where ?: "1"})", whereArgs)
                db.delete("raw_contacts", where, whereArgs)
            }
            table == "data" -> {
                val touched = rawIdsOf(where, whereArgs)
                db.delete("data", where, whereArgs).also { touched.forEach { touch(it, uri) } }
            }
            else -> db.delete(table, where, whereArgs)
        }
        notify(uri)
        return count
    }

    /** The photo of a contact, for ImageView.setImageURI and openInputStream. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val bytes = query(uri, arrayOf("data15"), null, null, null)?.use { if (it.moveToFirst()) it.getBlob(0) else null }
            ?: return null
        val file = File.createTempFile("photo", ".jpg", context!!.cacheDir).apply { writeBytes(bytes) }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    private fun tableOf(uri: Uri): String = when {
        uri.authority == CallLogAuthority -> "calls"
        uri.pathSegments[0] == "raw_contacts" -> "raw_contacts"
        uri.pathSegments[0] == "data" -> "data"
        uri.pathSegments[0] == "groups" -> "groups"
        uri.pathSegments[0] == "contacts" -> "contacts"
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    private fun byId(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        val id = uri.pathSegments.getOrNull(1)?.toLongOrNull() ?: return selection to args
        val where = if (selection.isNullOrBlank()) "_id = ?" else "_id = ? AND ($selection)"
        return where to arrayOf(id.toString()) + (args ?: emptyArray())
    }

    private fun rawIdsOf(where: String?, args: Array<String>?): List<Long> =
        db.query("data", arrayOf("raw_contact_id"), where, args, null, null, null).use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList()
        }

    /** Keeps the raw contact's display name in step with its name row, and marks it dirty. */
    private fun touch(rawId: Long?, uri: Uri) {
        rawId ?: return
        db.execSQL(
            "UPDATE data SET data1 = TRIM(REPLACE(COALESCE(data4, '') || ' ' || COALESCE(data2, '') || ' ' || COALESCE(data5, '') || ' ' || " +
                "COALESCE(data3, '') || ' ' || COALESCE(data6, ''), '  ', ' ')) WHERE raw_contact_id = ? AND mimetype = ? AND COALESCE(data1, '') = ''",
            arrayOf(rawId, NAME),
        )
        db.execSQL("UPDATE raw_contacts SET updated = ?, display_name = (SELECT data1 FROM data WHERE raw_contact_id = ? AND mimetype = ? LIMIT 1) WHERE _id = ?",
            arrayOf(System.currentTimeMillis(), rawId, NAME, rawId))
        if (!isSyncAdapter(uri)) db.execSQL("UPDATE raw_contacts SET dirty = 1 WHERE _id = ?", arrayOf(rawId))
    }

    private fun isSyncAdapter(uri: Uri) = uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false)

    private fun notify(uri: Uri) = context!!.contentResolver.notifyChange(uri, null)

    companion object {
        private const val CallLogAuthority = "call_log"
        private const val NAME = "vnd.android.cursor.item/name"
        private const val PHONE = "vnd.android.cursor.item/phone_v2"
        private const val PHOTO = "vnd.android.cursor.item/photo"
        private val DATA_COLUMNS = (1..15).joinToString(", ") { if (it == 15) "data15 BLOB" else "data$it TEXT" }

        private val SCHEMA = listOf(
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, " +
                "account_name TEXT, sourceid TEXT, display_name TEXT, starred INTEGER NOT NULL DEFAULT 0, " +
                "deleted INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0, version INTEGER NOT NULL DEFAULT 1, " +
                "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, updated INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, " +
                "is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0, $DATA_COLUMNS)",
            "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_type TEXT, account_name TEXT, " +
                "sourceid TEXT, deleted INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0, group_visible INTEGER NOT NULL DEFAULT 1)",
            "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, " +
                "type INTEGER, name TEXT, new INTEGER NOT NULL DEFAULT 1)",
            "CREATE VIEW data_view AS SELECT d.*, r.contact_id, r.account_type, r.account_name, r.sourceid, r.display_name, " +
                "r.starred, r.deleted, r.dirty FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id",
            "CREATE VIEW contacts_view AS SELECT r._id, r.display_name, r.starred, r._id AS name_raw_contact_id, r.updated AS contact_last_updated_timestamp, " +
                "CAST(r._id AS TEXT) AS lookup, (SELECT p._id FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '$PHOTO') AS photo_id, " +
                "(SELECT 'content://com.android.contacts/contacts/' || r._id || '/photo' FROM data p WHERE p.raw_contact_id = r._id " +
                "AND p.mimetype = '$PHOTO' LIMIT 1) AS photo_uri, EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id " +
                "AND p.mimetype = '$PHONE') AS has_phone_number FROM raw_contacts r WHERE r.deleted = 0",
        )

        /** Registers the stand-in for both authorities in the running Robolectric app. */
        fun register(): ContactsProviderStub =
            Robolectric.setupContentProvider(ContactsProviderStub::class.java, "${ContactsContract.AUTHORITY};$CallLogAuthority")
    }
}
