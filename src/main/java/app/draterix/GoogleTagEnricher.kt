/*
 * Copies Google group memberships onto contacts of the ru.zenlalia.yasync account as tags,
 * matching contacts by display name. It first builds three indexes from the contacts provider:
 * Google raw contacts keyed by name, Google group titles without the built-in groups, and our own
 * raw contacts. Each starred contact of ours is tagged Избранное while that last index is built.
 * Then, for each of our contacts whose name matches, it adds one tag for each known group of the
 * Google contact and marks the raw contact dirty. After each contact it posts progress to the main
 * thread, and at the end it returns how many contacts gained at least one group tag.
 */
package app.draterix

import android.content.ContentValues
import android.provider.ContactsContract
import android.util.Log
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GoogleTagEnricher(
    private val screen: DrateRixPresenter,
    private val googleAccountName: String,
) {
    suspend operator fun invoke(): Int {
        val repo = screen.repo
        val resolver = repo.contentResolver

        // Google raw contacts keyed by their trimmed, lowercased display name
        val googleContacts = mutableMapOf<String, Long>()
        // This reads only non-deleted rows of the given com.google account. When two rows share a
        // name, the row read later overwrites the earlier id.
        resolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts._ID, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY),
            "${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? AND " +
                "${ContactsContract.RawContacts.ACCOUNT_NAME} = ? AND " +
                "${ContactsContract.RawContacts.DELETED} = 0",
            arrayOf("com.google", googleAccountName),
            null,
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                // A null name becomes empty and is dropped below, so a Google contact with no name
                // can never be matched.
                val name = cursor.getString(1).orEmpty().trim().lowercase()
                if (name.isNotBlank()) googleContacts[name] = id
            }
        }
        Log.d(
            "ContactRepo",
            "enrichTags: Google contacts indexed: ${googleContacts.size}",
        )

        // Maps group id to title for every com.google account, because this selection filters by
        // account type only.
        val googleGroupTitles = mutableMapOf<Long, String>()
        resolver.query(
            ContactsContract.Groups.CONTENT_URI,
            arrayOf(
                ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_TYPE,
            ),
            "${ContactsContract.Groups.DELETED} = 0 AND ${ContactsContract.Groups.ACCOUNT_TYPE} = ?",
            arrayOf("com.google"),
            null,
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val title = cursor.getString(1).orEmpty()
                // Built-in groups are filtered out by title, ignoring case, so they never become
                // tags; for example, "my contacts" is dropped.
                if (title.isNotBlank() &&
                    !title.equals("My Contacts", true) &&
                    !title.equals("Starred in Android", true) &&
                    !title.equals("Starred contacts", true) &&
                    !title.equals("Favourites", true) &&
                    !title.equals("Мои контакты", true) &&
                    !title.equals("Избранное", true)
                ) {
                    googleGroupTitles[id] = title
                }
            }
        }
        Log.d(
            "ContactRepo",
            "enrichTags: Google groups cached: ${googleGroupTitles.size}",
        )

        // Holds (raw id, trimmed name) pairs for the app's own account type. Names keep their case
        // here and are lowercased at lookup.
        val ourContacts = mutableListOf<Pair<Long, String>>()
        resolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
                ContactsContract.RawContacts.STARRED,
            ),
            "${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? AND " +
                "${ContactsContract.RawContacts.DELETED} = 0",
            arrayOf("ru.zenlalia.yasync"),
            null,
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val name = cursor.getString(1).orEmpty().trim()
                val starred = cursor.getInt(2)
                ourContacts.add(Pair(id, name))
                // A STARRED value of 1 adds the Избранное tag at once, whether or not a Google
                // match exists.
                if (starred == 1) {
                    repo.addTag(id, "Избранное")
                }
            }
        }
        Log.d(
            "ContactRepo",
            "enrichTags: Our contacts: ${ourContacts.size}",
        )

        val total = ourContacts.size
        var enriched = 0
        var processed = 0
        for ((ourRawId, ourName) in ourContacts) {
            // The lookup below lowercases the already trimmed name to fit the index keys; for
            // example, " Ivan Petrov" becomes "ivan petrov".
            processed++
            val googleId = googleContacts[ourName.lowercase()]
            if (googleId != null) {
                var added = 0
                // Reads the group-membership data rows of the matched Google raw contact. Group
                // ids missing from googleGroupTitles, such as built-in groups, add no tag.
                resolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    arrayOf(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID),
                    "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND " +
                        "${ContactsContract.Data.MIMETYPE} = ?",
                    arrayOf(googleId.toString(), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE),
                    null,
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val groupId = cursor.getLong(0)
                        val title = googleGroupTitles[groupId]
                        if (title != null) {
                            repo.addTag(ourRawId, title)
                            added++
                        }
                    }
                }
                if (added > 0) {
                    enriched++
                    val values = ContentValues().apply { put("dirty", 1) }
                    // Setting the dirty column to 1 flags the raw contact as changed for syncing.
                    // This happens only when at least one tag was added.
                    resolver.update(
                        ContactsContract.RawContacts.CONTENT_URI,
                        values,
                        "${ContactsContract.RawContacts._ID} = ?",
                        arrayOf(ourRawId.toString()),
                    )
                }
            }
            // The coroutine captures a copy of processed, so each update shows the count at that
            // step rather than a later value of the var.
            val done = processed
            // The launch is not awaited, so the loop goes on while the updates queue on the main
            // dispatcher.
            screen.lifecycleScope.launch(Dispatchers.Main) {
                TaggingProgressUi(screen, total, done).invoke()
            }
        }
        Log.d(
            "ContactRepo",
            "enrichTags: enriched $enriched contacts with Google groups",
        )
        // Counts only contacts that gained a group tag; Избранное tags from starring are not
        // included.
        return enriched
    }
}
