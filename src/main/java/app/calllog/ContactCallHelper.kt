package app.calllog

import android.content.Context
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import app.contacts2.CallLogEntry
import app.contacts2.CallLogGroup

/** The call log as the dialer shows it: calls grouped by number, newest first, a page at a time. */
class ContactCallHelper(val target: Context) {

    /** The groups [offset] until [offset] + [limit]; an empty page means the end of the log. */
    fun queryRecentCalls(offset: Int, limit: Int = PAGE): List<CallLogGroup> {
        val calls = mutableListOf<CallLogEntry>()
        target.contentResolver.query(
            CallLog.Calls.CONTENT_URI,
            arrayOf(CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE),
            null, null, "${CallLog.Calls.DATE} DESC",
        )?.use { c ->
            while (c.moveToNext()) {
                // A null number becomes empty, so all such calls form one group, and lookup skips
                // it as blank.
                calls += CallLogEntry(c.getLong(0), c.getString(1).orEmpty(), c.getString(2), c.getLong(3), c.getLong(4), c.getInt(5), null, null)
            }
        }
        // groupBy keeps first-seen order and rows come newest first, so each group's first row is
        // its newest. Offset counts groups: 30 skips the first 30 numbers.
        return calls.groupBy { it.number }.values.drop(offset).take(limit).map { group ->
            val latest = group.first()
            val contact = lookup(latest.number)
            // A matched contact's name wins over the name cached in the log.
            CallLogGroup(latest.number, contact?.first ?: latest.name, latest.date, group.size, latest.type,
                contact?.second, contact?.third, group)
        }
    }

    /** The contact that has [number]: its name, raw contact id and photo URI. */
    private fun lookup(number: String): Triple<String?, Long?, String?>? {
        if (number.isBlank()) return null
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        val resolver = target.contentResolver
        val (contactId, name, photo) = resolver.query(uri, arrayOf(ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI), null, null, null)
            ?.use { if (it.moveToFirst()) Triple(it.getLong(0), it.getString(1), it.getString(2)) else null } ?: return null
        // Takes the first raw contact found; null if the contact has none.
        val rawId = resolver.query(ContactsContract.RawContacts.CONTENT_URI, arrayOf(ContactsContract.RawContacts._ID),
            "${ContactsContract.RawContacts.CONTACT_ID} = ?", arrayOf(contactId.toString()), null)
            ?.use { if (it.moveToFirst()) it.getLong(0) else null }
        return Triple(name, rawId, photo)
    }

    companion object {
        const val PAGE = 30
    }
}
