/*
 * Reads and writes the Android contacts provider for a contacts app. It covers list queries for
 * the sidebar, dialer search and favourites, a full single-contact load, creating and editing
 * contacts in place through batched provider operations, tags stored as custom-mimetype data rows,
 * duplicate removal, and filling gaps in a contact from matching contacts in other accounts. List
 * screens go through queryRawContacts or queryContacts, which return ContactBrief rows. getContact
 * returns ContactFull, whose fields restoreContact feeds back into insertRawContact. Excluded
 * accounts, trash ids and the favourites order live in the "contacts_settings" preferences and are
 * re-read on every call that needs them.
 */
package app.contacts

import android.accounts.AccountManager
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import app.contacts2.AddressEntry
import app.contacts2.ContactBrief
import app.contacts2.ContactEditData
import app.contacts2.ContactFull
import app.contacts2.ContactGroup
import app.contacts2.ContactTag
import app.contacts2.EmailEntry
import app.contacts2.EventEntry
import app.contacts2.ImEntry
import app.contacts2.OrganizationEntry
import app.contacts2.PhoneEntry
import app.contacts2.RawEntry
import app.contacts2.RawInfo
import app.contacts2.RelationEntry
import app.contacts2.T9Encoder

/**
 * Holds only the Context and caches nothing apart from the gradient list, so every call queries
 * the provider afresh and reflects its current state, paying the full query cost each time.
 */
class ContactRepository(val context: Context) {

    /**
     * Fetched from the context on each access rather than stored, so it is always the resolver of
     * the context this repository was built with.
     */
    val contentResolver: ContentResolver get() = context.contentResolver

    /**
     * Delegates to the companion. Calls inside this class such as getExcludedAccounts(context)
     * resolve to this member, and the context passed in, not the field, supplies the preferences.
     */
    fun getExcludedAccounts(context: Context): Set<String> = Companion.getExcludedAccounts(context)

    companion object {
        // Account type that marks this app's own raw contacts. New contacts are created under it,
        // duplicates are searched only among its rows, getUntaggedContacts lists only its rows,
        // and its groups stay in the sidebar even when empty.
        private const val ACCOUNT_TYPE = "ru.zenlalia.yasync"
        // Mimetype of the Data rows that carry tags, with the tag text in DATA1 and one row per
        // tag per raw contact. Every tag read and write in this class matches on this value.
        const val TAG_MIME_TYPE = "vnd.android.cursor.item/vnd.ru.zenlalia.yasync.tag"

        // Compared against the raw, untranslated group title in getSidebarItems; a group with
        // exactly this title never gets a sidebar item.
        private val EXCLUDED_GROUP_NAMES = setOf("Starred in Android")

        // Keyed by both the English system group titles and their Russian forms, so
        // getSidebarItems finds an icon whether it looks up the translated title or the raw one.
        private val EMOJI_BY_RU = mapOf(
            "Starred in Android" to "⭐",
            "My Contacts" to "👥",
            "Friends" to "🤝",
            "Family" to "👨‍👩‍👧‍👦",
            "Coworkers" to "💼",
            "Избранное" to "⭐",
            "Мои контакты" to "👥",
            "Друзья" to "🤝",
            "Семья" to "👨‍👩‍👧‍👦",
            "Коллеги" to "💼"
        )

        // Maps system group titles to the names shown in the sidebar; a title not listed is shown
        // as it is. Two of these translations have no entry in EMOJI_BY_RU, so those groups fall
        // back to the folder icon.
        private val LOCALIZED_NAMES = mapOf(
            "Starred in Android" to "Избранное",
            "My Contacts" to "Мои контакты",
            "Friends" to "Друзья",
            "Family" to "Семья",
            "Coworkers" to "Коллеги",
            "VIPs" to "VIP",
            "ICE - emergency contacts" to "Экстренные контакты"
        )

        // Returns the stored set of "type:name" keys, or an empty set when nothing is stored.
        // getSidebarItems compares the keys against "$type:$name" strings, and queryRawContacts
        // splits them at the first colon.
        fun getExcludedAccounts(context: Context): Set<String> {
            val prefs = context.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
            return prefs.getStringSet("excluded_accounts", emptySet()) ?: emptySet()
        }

        /** Оставляет в номере только цифры, не более 10, для сравнения */
        fun normalizePhone(phone: String): String {
            // Every non-digit is dropped, and then only the last 10 digits are kept, so
            // "+7 (912) 345-67-89", "8 912 345-67-89" and "912 345-67-89" all give "9123456789".
            val digits = phone.replace(Regex("[^\\d]"), "")
            return if (digits.length > 10) digits.takeLast(10) else digits
        }
    }

    // ── Корзина ──────────────────────────────────────────────────────────────

    /** raw_contact_id контактов, находящихся в корзине */
    fun getTrashIds(): Set<Long> {
        // The ids are one comma-joined string written by saveTrashIds. A blank string means an
        // empty trash, and any piece that does not parse as a Long is dropped, so "12,,x,40" gives
        // {12, 40}.
        val raw = context.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
            .getString("trash_ids", "") ?: ""
        return if (raw.isBlank()) emptySet()
        else raw.split(",").mapNotNull { it.toLongOrNull() }.toSet()
    }

    /** Все пары (тип, имя) аккаунтов, у которых есть контакты */
    fun getAccounts(): List<Pair<String, String>> {
        // The query returns one row per raw contact. Collecting the rows in a set leaves one pair
        // per account, and because Kotlin's mutableSetOf keeps insertion order, the provider's
        // sort by type, then name, is preserved.
        val result = mutableSetOf<Pair<String, String>>()
        contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.ACCOUNT_NAME),
            "deleted = 0", null,
            "account_type, account_name"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Raw contacts without an account come back with null columns and are reported
                // under the fixed pair ("device", "Локальные") instead.
                val type = cursor.getString(0) ?: "device"
                val name = cursor.getString(1) ?: "Локальные"
                result.add(Pair(type, name))
            }
        }
        // The list can be empty when no raw contact is left undeleted, and the caller then shows
        // no account items.
        return result.toList()
    }

    fun saveTrashIds(ids: Set<Long>) {
        // Overwrites the whole stored list. An empty set is written as "", which getTrashIds reads
        // back as empty. apply() writes to disk asynchronously, but the new value is visible to
        // getTrashIds at once.
        context.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
            .edit().putString("trash_ids", ids.joinToString(",")).apply()
    }

    // Восстановить контакт: создаётся заново с теми же данными
    fun restoreContact(rawContactId: Long) {
        // The data is rebuilt from getContact, so the raw row must still be readable. A missing
        // row throws IllegalArgumentException, and insertRawContact throws IllegalStateException
        // when no account of ACCOUNT_TYPE exists.
        val contact = getContact(rawContactId) ?: throw IllegalArgumentException("Контакт не найден")
        // A new raw contact with a new id is created. groupIds, tags and photoBytes are not passed
        // here, so the restored contact gets only the fields listed.
        insertRawContact(ContactEditData(
            namePrefix  = contact.namePrefix,
            givenName   = contact.givenName,
            middleName  = contact.middleName,
            familyName  = contact.familyName,
            nameSuffix  = contact.nameSuffix,
            phones      = contact.phones,
            emails      = contact.emails,
            organization= contact.organization,
            addresses   = contact.addresses,
            websites    = contact.websites,
            note        = contact.note,
            nickname    = contact.nickname,
            events      = contact.events,
            ims         = contact.ims,
            relations   = contact.relations,
            isFavorite  = contact.isFavorite,
        ))
    }

    /**
     * Keeps one raw contact of ACCOUNT_TYPE per display name and deletes the rest, returning how
     * many deletes succeeded. For each raw contact it runs one extra Data query to count rows, so
     * the cost grows with the number of contacts.
     */
    fun removeDuplicateContacts(): Int {
        val nameGroups = mutableMapOf<String, MutableList<RawInfo>>()
        val cursor = contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts._ID, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, ContactsContract.RawContacts.SOURCE_ID),
            "${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? AND ${ContactsContract.RawContacts.DELETED} = 0",
            arrayOf(ACCOUNT_TYPE), null
        )
        cursor?.use {
            while (it.moveToNext()) {
                val id = it.getLong(0)
                // Names are compared lower-cased and trimmed, so " Anna " and "anna" fall into one
                // group. A blank sourceId becomes null and so ranks as having none.
                val name = (it.getString(1) ?: "").trim().lowercase()
                val sid = it.getString(2)?.takeIf { s -> s.isNotBlank() }
                // Nameless raw contacts are never grouped, so they are never deleted as duplicates
                // of each other.
                if (name.isBlank()) continue
                // The count covers every Data row with a non-empty DATA1, of any mimetype,
                // including the name row. A null cursor counts as 0.
                val dataCount = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.Data._ID),
                    "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.DATA1} IS NOT NULL AND ${ContactsContract.Data.DATA1} != ''",
                    arrayOf(id.toString()), null
                )?.use { c -> c.count } ?: 0
                nameGroups.getOrPut(name) { mutableListOf() }.add(RawInfo(dataCount, sid, id))
            }
        }
        var removed = 0
        for ((_, group) in nameGroups) {
            // A name seen only once has nothing to remove.
            if (group.size <= 1) continue
            // Оставляем запись с sourceId и максимумом контактных данных
            val keeper = group
                .sortedWith(compareByDescending<RawInfo> { it.sourceId != null }.thenByDescending { it.dataCount })
                .first()
            // sortedWith is stable, so among entries equal on both keys the one the provider
            // returned first survives. Example: A (no sourceId, 5 rows), B (sourceId, 2 rows) and
            // C (sourceId, 3 rows) give C as keeper, so A and B are deleted even though A holds
            // the most data.
            for (contact in group.filter { it.id != keeper.id }) {
                try {
                    // A delete through RawContacts.CONTENT_URI without the sync-adapter flag makes
                    // the provider mark the row deleted. Every query here filters on deleted = 0,
                    // so the removed rows stop appearing at once.
                    contentResolver.delete(
                        ContactsContract.RawContacts.CONTENT_URI,
                        "${ContactsContract.RawContacts._ID} = ?",
                        arrayOf(contact.id.toString())
                    )
                    removed++
                } catch (e: Exception) {
                    Log.e("ContactRepository", "dedup failed id=${contact.id}", e)
                }
            }
        }
        // Counts only successful deletes across all groups, so 0 means either no duplicates or no
        // successful delete.
        return removed
    }

    /** Дополняет данные контакта из локальных контактов Android, найденных по номерам телефонов */
    fun enrichContact(c: ContactEditData): ContactEditData {
        // With no phones there is nothing to look up, and the same object is returned rather than
        // a copy.
        if (c.phones.isEmpty()) return c
        // The mutable copies start from the contact's own entries, so existing values keep their
        // place and found values are only appended after them.
        val emails = c.emails.toMutableList()
        val ims = c.ims.toMutableList()
        val websites = c.websites.toMutableList()
        val events = c.events.toMutableList()
        val addresses = c.addresses.toMutableList()
        val relations = c.relations.toMutableList()
        // Находим контакты в Android по номерам телефонов
        val localIds = mutableSetOf<Long>()
        // PhoneLookup returns aggregate contact ids. Collecting them in a set means a contact
        // matched by several of the numbers is read only once, in the order of the first phone
        // that found it.
        for (phone in c.phones) {
            val uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone.number)
            )
            contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup._ID), null, null, null)
                ?.use { while (it.moveToNext()) localIds.add(it.getLong(0)) }
        }
        // Фото и организация: берём первое найденное
        var photoBytes = c.photoBytes
        var organization = c.organization
        var note = c.note
        var nickname = c.nickname
        // The Data query filters on contact_id, so every raw contact joined into a found contact
        // contributes, whatever its account. The null projection returns all columns, which lets
        // each branch below read the columns of its own kind.
        for (localId in localIds) {
            contentResolver.query(
                ContactsContract.Data.CONTENT_URI, null,
                "contact_id = ?", arrayOf(localId.toString()), null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // A row without a mimetype is skipped, and mimetypes not handled below are
                    // ignored.
                    val mime = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE)) ?: continue
                    when (mime) {
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                            val addr = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS)) ?: ""
                            // List kinds are de-duplicated only by exact string equality, so two
                            // emails that differ only in letter case are both kept. Added emails
                            // are always marked as not primary.
                            if (addr.isNotBlank() && emails.none { it.address == addr }) {
                                emails.add(EmailEntry(cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE)),
                                    addr,
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.LABEL)),
                                    false))
                            }
                        }
                        ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE -> {
                            val data = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.DATA1)) ?: ""
                            if (data.isNotBlank() && ims.none { it.data == data })
                                ims.add(ImEntry(data, cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.PROTOCOL)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.LABEL))))
                        }
                        // Note and nickname only fill a gap: each is taken from a row while the
                        // current value is null or blank, and once it holds text, later rows never
                        // replace it.
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE ->
                            if (note.isNullOrBlank()) note = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.NOTE))
                        ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE ->
                            if (nickname.isNullOrBlank()) nickname = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Nickname.NAME))
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> {
                            val formatted = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)) ?: ""
                            if (formatted.isNotBlank() && addresses.none { it.formattedAddress == formatted })
                                addresses.add(AddressEntry(formatted, cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.REGION)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY))))
                        }
                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE -> {
                            val url = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.URL)) ?: ""
                            if (url.isNotBlank() && url !in websites) websites.add(url)
                        }
                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE -> {
                            val date = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE)) ?: ""
                            if (date.isNotBlank() && events.none { it.date == date })
                                events.add(EventEntry(date, cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.TYPE)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.LABEL))))
                        }
                        ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE -> {
                            val name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Relation.NAME)) ?: ""
                            if (name.isNotBlank() && relations.none { it.name == name })
                                relations.add(RelationEntry(name, cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Relation.TYPE)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Relation.LABEL))))
                        }
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> {
                            // The organization is taken only while it is still null, and only from
                            // a row that has a company or a title; a row with just a department is
                            // ignored.
                            if (organization == null) {
                                val company = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY))
                                val title = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE))
                                val dept = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.DEPARTMENT))
                                if (!company.isNullOrBlank() || !title.isNullOrBlank())
                                    organization = OrganizationEntry(company, title, dept)
                            }
                        }
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE -> {
                            // The first non-empty photo blob wins, and an edit that already
                            // carries photo bytes keeps them.
                            if (photoBytes == null) {
                                val bytes = cursor.getBlob(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO))
                                if (bytes != null && bytes.isNotEmpty()) photoBytes = bytes
                            }
                        }
                    }
                }
            }
        }

        // Names, phones, group ids, tags and the favourite flag are copied from the input
        // unchanged; only the gathered fields can differ from it.
        return ContactEditData(
            namePrefix = c.namePrefix, givenName = c.givenName, middleName = c.middleName,
            familyName = c.familyName, nameSuffix = c.nameSuffix,
            phones = c.phones, emails = emails, organization = organization,
            addresses = addresses, websites = websites, note = note,
            nickname = nickname, events = events, ims = ims, relations = relations,
            groupIds = c.groupIds, tags = c.tags, isFavorite = c.isFavorite, photoBytes = photoBytes
        )
    }

    /**
     * Returns one identifying string for a raw contact by trying three sources in turn: the first
     * phone Data row, then the first IM row, then the raw contact's account name. Each step reads
     * only the first row in provider order, not the primary one, and treats a blank value as
     * missing. The return inside let leaves the whole function, so null comes back only when all
     * three are missing.
     */
    fun getPrimaryValue(rawContactId: Long): String? {
        // 1. Телефон
        contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.DATA1),
            "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?",
            arrayOf(rawContactId.toString(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
            null
        )?.use { c ->
            if (c.moveToFirst()) c.getString(0)?.takeIf { it.isNotBlank() } else null
        }?.let { return it }
        // 2. IM
        contentResolver.query(
            ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.Data.DATA1),
            "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?",
            arrayOf(rawContactId.toString(), ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE), null
        )?.use { c -> if (c.moveToFirst()) c.getString(0)?.takeIf { it.isNotBlank() } else null }
            ?.let { return it }
        // 3. ACCOUNT_NAME
        contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts.ACCOUNT_NAME),
            "${ContactsContract.RawContacts._ID} = ?",
            arrayOf(rawContactId.toString()), null
        )?.use { c -> if (c.moveToFirst()) c.getString(0)?.takeIf { it.isNotBlank() } else null }
            ?.let { return it }
        return null
    }

    // ── Теги ──────────────────────────────

    fun addTag(rawContactId: Long, tag: String) {
        // Пропускаем, если такой тег у контакта уже есть
        val existing = contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data._ID),
            "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ? AND ${ContactsContract.Data.DATA1} = ?",
            arrayOf(rawContactId.toString(), TAG_MIME_TYPE, tag),
            null
        )?.use { it.count > 0 } ?: false
        // The existence check is exact and case-sensitive, so "Work" and "work" end up as two
        // tags. If the check query returns no cursor, the insert is attempted anyway.
        if (existing) return
        val ops = arrayListOf<ContentProviderOperation>()
        ops.add(
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE, TAG_MIME_TYPE)
                .withValue(ContactsContract.Data.DATA1, tag)
                .build()
        )
        // The single-op batch is wrapped so that any failure is only logged; the method returns
        // normally either way.
        try { contentResolver.applyBatch(ContactsContract.AUTHORITY, ops) }
        catch (e: Exception) { Log.e("ContactRepository", "addTag failed: $tag", e) }
    }

    fun getAllTags(): List<ContactTag> {
        // Each tag maps to a set of raw contact ids, so a tag repeated on one contact counts once.
        // Example: rows (work,1), (work,1), (work,2), (home,3) give work=2 and home=1.
        val tagMap = mutableMapOf<String, MutableSet<Long>>()
        contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.DATA1, ContactsContract.Data.RAW_CONTACT_ID),
            "${ContactsContract.Data.MIMETYPE} = ?",
            arrayOf(TAG_MIME_TYPE),
            null
        )?.use { c ->
            while (c.moveToNext()) {
                // Tag rows with a null DATA1 are skipped rather than counted under a null name.
                val tag = c.getString(0) ?: continue
                val id = c.getLong(1)
                tagMap.getOrPut(tag) { mutableSetOf() }.add(id)
            }
        }
        // Sorted by plain String order, so upper-case names come before lower-case ones, unlike
        // the Collator order used for contact names.
        return tagMap.map { (tag, ids) -> ContactTag(tag, ids.size) }
            .sortedBy { it.name }
    }

    fun getUntaggedContacts(): List<ContactBrief> {
        // Собираем ID контактов с тегами
        val taggedIds = mutableSetOf<Long>()
        // Tag rows from every account are collected here, although only raw contacts of
        // ACCOUNT_TYPE are listed below.
        contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.RAW_CONTACT_ID),
            "${ContactsContract.Data.MIMETYPE} = ?", arrayOf(TAG_MIME_TYPE), null
        )?.use { c -> while (c.moveToNext()) taggedIds.add(c.getLong(0)) }

        // Собираем все Yandex-контакты (raw_contact_id) и фильтруем по taggedIds
        val allYandexIds = mutableListOf<Long>()
        contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI, arrayOf(ContactsContract.RawContacts._ID),
            "${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? AND ${ContactsContract.RawContacts.DELETED} = 0",
            arrayOf(ACCOUNT_TYPE), null
        )?.use { c -> while (c.moveToNext()) allYandexIds.add(c.getLong(0)) }

        // A plain set-membership filter. An empty result returns at once without running any
        // contact query.
        val untaggedIds = allYandexIds.filter { it !in taggedIds }
        if (untaggedIds.isEmpty()) return emptyList()
        // One placeholder is used per id, bound 999 at a time (SQLite's lowest limit on bound
        // parameters); the chunks' rows are then sorted and kept once per contact, as one query
        // would give them.
        return untaggedIds.chunked(999).flatMap { ids ->
            val inClause = "_id IN (${ids.joinToString(",") { "?" }}) AND deleted = 0"
            queryContacts(inClause, ids.map { it.toString() }.toTypedArray())
        }.sortedWith(compareBy(java.text.Collator.getInstance()) { it.displayName }).distinctBy { it.contactId }
    }

    // ── Create / Update ───────────────────────────────────────────────────────

    /** Создать raw-контакт в аккаунте Яндекса, возвращает его raw_contact_id */
    fun insertRawContact(data: ContactEditData): Long {
        // Creates one raw contact and all of its Data rows in a single applyBatch and returns the
        // new raw contact id. The account is the first one AccountManager lists for ACCOUNT_TYPE;
        // when there is none, the method throws before touching the provider.
        val accountName = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).firstOrNull()?.name
            ?: throw IllegalStateException("Нет аккаунта Яндекс")
        val ops = arrayListOf<ContentProviderOperation>()
        // This insert must stay first. Every later op fills RAW_CONTACT_ID by back-reference to
        // result 0, and the new id is read back from results[0].
        ops.add(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .withValue(ContactsContract.RawContacts.STARRED, if (data.isFavorite) 1 else 0)
                .build()
        )
        // A name row is written only when a given or family name is set, so a prefix, middle name
        // or suffix on its own is not stored.
        if (data.givenName != null || data.familyName != null) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, data.namePrefix)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, data.givenName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, data.middleName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, data.familyName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, data.nameSuffix)
                    .build()
            )
        }
        // One Data row per entry, in list order, with IS_PRIMARY written as 1 or 0 from the
        // entry's flag.
        for (phone in data.phones) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.type)
                    .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, phone.label)
                    .withValue(ContactsContract.Data.IS_PRIMARY, if (phone.isPrimary) 1 else 0)
                    .build()
            )
        }
        for (email in data.emails) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email.address)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, email.type)
                    .withValue(ContactsContract.CommonDataKinds.Email.LABEL, email.label)
                    .withValue(ContactsContract.Data.IS_PRIMARY, if (email.isPrimary) 1 else 0)
                    .build()
            )
        }
        // Copied to a local so the null check covers the value used below.
        val organization = data.organization
        if (organization != null) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organization.company)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, organization.title)
                    .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, organization.department)
                    .build()
            )
        }
        for (address in data.addresses) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.formattedAddress)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, address.type)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, address.label)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.street)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.city)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.region)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.postcode)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.country)
                    .build()
            )
        }
        for (website in data.websites) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, website)
                    .build()
            )
        }
        val note = data.note
        // Only null skips the note row; an empty string is still written, and the same holds for
        // the nickname.
        if (note != null) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
                    .build()
            )
        }
        val nickname = data.nickname
        if (nickname != null) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickname)
                    .build()
            )
        }
        for (event in data.events) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.date)
                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, event.type)
                    .withValue(ContactsContract.CommonDataKinds.Event.LABEL, event.label)
                    .build()
            )
        }
        for (im in data.ims) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA1, im.data)
                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, im.protocol)
                    .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, im.customProtocol)
                    .withValue(ContactsContract.CommonDataKinds.Im.LABEL, im.label)
                    .build()
            )
        }
        for (relation in data.relations) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Relation.NAME, relation.name)
                    .withValue(ContactsContract.CommonDataKinds.Relation.TYPE, relation.type)
                    .withValue(ContactsContract.CommonDataKinds.Relation.LABEL, relation.label)
                    .build()
            )
        }
        // Group membership rows point at the group by its row id. Ids that match no group are
        // passed to the provider unchecked.
        for (groupId in data.groupIds) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId)
                    .build()
            )
        }
        // Tag rows use TAG_MIME_TYPE with the text in DATA1, the same shape addTag writes.
        for (tag in data.tags) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, TAG_MIME_TYPE)
                    .withValue(ContactsContract.Data.DATA1, tag)
                    .build()
            )
        }
        val photoBytes = data.photoBytes
        // With null photoBytes the contact is created without a photo row.
        if (photoBytes != null) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photoBytes)
                    .build()
            )
        }
        // Nothing is caught here, so a rejected batch reaches the caller as an exception and no id
        // is returned.
        val results = contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        // results[0] belongs to the RawContacts insert, and its URI ends with the new id, so a URI
        // ending in /raw_contacts/315 gives 315.
        val rawContactId = results[0].uri!!.lastPathSegment!!.toLong()
        Log.i("ContactRepo", "Контакт создан: rawContactId=$rawContactId")
        return rawContactId
    }

    /** Обновить контакт после редактирования (удаление данных, кроме фото, и повторная вставка) */
    fun updateRawContact(rawContactId: Long, data: ContactEditData) {
        // Replaces the contact's data in one batch: every Data row except the photo is deleted,
        // the starred flag is set, and all rows are rebuilt from the input. The delete must be the
        // first op, because it matches by raw contact id and mimetype and would also remove any
        // row inserted before it.
        val ops = arrayListOf<ContentProviderOperation>()
        ops.add(
            ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(
                    "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} != ?",
                    arrayOf(rawContactId.toString(), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                )
                .build()
        )
        // STARRED is written on the raw contact, while getContact reads the favourite flag from
        // the aggregate contact.
        ops.add(
            ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection("${ContactsContract.RawContacts._ID} = ?", arrayOf(rawContactId.toString()))
                .withValue(ContactsContract.RawContacts.STARRED, if (data.isFavorite) 1 else 0)
                .build()
        )
        // When both given and family name are null, no name row is reinserted, so after the delete
        // above the contact is left with no structured name.
        if (data.givenName != null || data.familyName != null) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, data.namePrefix)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, data.givenName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, data.middleName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, data.familyName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, data.nameSuffix)
                    .build()
            )
        }
        // The raw contact already exists, so its id is set directly rather than by back-reference.
        for (phone in data.phones) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.type)
                    .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, phone.label)
                    .withValue(ContactsContract.Data.IS_PRIMARY, if (phone.isPrimary) 1 else 0)
                    .build()
            )
        }
        for (email in data.emails) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email.address)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, email.type)
                    .withValue(ContactsContract.CommonDataKinds.Email.LABEL, email.label)
                    .withValue(ContactsContract.Data.IS_PRIMARY, if (email.isPrimary) 1 else 0)
                    .build()
            )
        }
        val organization = data.organization
        if (organization != null) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organization.company)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, organization.title)
                    .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, organization.department)
                    .build()
            )
        }
        for (address in data.addresses) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.formattedAddress)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, address.type)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, address.label)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.street)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.city)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.region)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.postcode)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.country)
                    .build()
            )
        }
        for (website in data.websites) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, website)
                    .build()
            )
        }
        val note = data.note
        if (note != null) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
                    .build()
            )
        }
        val nickname = data.nickname
        if (nickname != null) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, nickname)
                    .build()
            )
        }
        for (event in data.events) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.date)
                    .withValue(ContactsContract.CommonDataKinds.Event.TYPE, event.type)
                    .withValue(ContactsContract.CommonDataKinds.Event.LABEL, event.label)
                    .build()
            )
        }
        for (im in data.ims) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Im.DATA1, im.data)
                    .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, im.protocol)
                    .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, im.customProtocol)
                    .withValue(ContactsContract.CommonDataKinds.Im.LABEL, im.label)
                    .build()
            )
        }
        for (relation in data.relations) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Relation.NAME, relation.name)
                    .withValue(ContactsContract.CommonDataKinds.Relation.TYPE, relation.type)
                    .withValue(ContactsContract.CommonDataKinds.Relation.LABEL, relation.label)
                    .build()
            )
        }
        for (groupId in data.groupIds) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId)
                    .build()
            )
        }
        for (tag in data.tags) {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, TAG_MIME_TYPE)
                    .withValue(ContactsContract.Data.DATA1, tag)
                    .build()
            )
        }
        // Фото заменяется только если передано новое
        val photoBytes = data.photoBytes
        if (photoBytes != null) {
            // The old photo rows are deleted right before the new one is inserted, which leaves
            // exactly one photo row.
            ops.add(
                ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(
                        "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?",
                        arrayOf(rawContactId.toString(), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    )
                    .build()
            )
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photoBytes)
                    .build()
            )
        }
        // Any failure propagates to the caller.
        contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        Log.i("ContactRepo", "Контакт обновлён in-place: rawContactId=$rawContactId")
    }

    // ── Запросы: один контакт для детали (полный набор полей) ───────────────

    fun getContact(rawContactId: Long): ContactFull? {
        // Raw contact info
        var contactId = 0L
        var displayName = ""
        var accountName: String? = null
        var accountType: String? = null
        // Returns null when the query gives no cursor and also when no row has this id. Otherwise
        // the account and the aggregate id come from that one row.
        val found = contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
                ContactsContract.RawContacts.ACCOUNT_NAME,
                ContactsContract.RawContacts.ACCOUNT_TYPE
            ),
            "${ContactsContract.RawContacts._ID} = ?",
            arrayOf(rawContactId.toString()),
            null
        )?.use { c ->
            if (c.moveToFirst()) {
                // contactId stays 0 when the row is missing, and getPhotoUri returns null for ids
                // of 0 or below.
                contactId = c.getLong(c.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID))
                displayName = c.getString(c.getColumnIndexOrThrow(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY)) ?: ""
                accountName = c.getString(c.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME))
                accountType = c.getString(c.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE))
                true
            } else false
        } ?: return null
        if (!found) return null

        // The photo is looked up by aggregate id, so a photo from any raw contact joined into the
        // contact can appear.
        val photoUri = getPhotoUri(contactId)

        // Starred check
        var isFav = false
        // The favourite flag comes from the aggregate contact, not from this raw row, and stays
        // false if the query returns no row.
        contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts.STARRED),
            "${ContactsContract.Contacts._ID} = ?",
            arrayOf(contactId.toString()), null
        )?.use { isFav = it.moveToFirst() && it.getInt(0) == 1 }

        // Data rows
        var namePrefix: String? = null
        var givenName: String? = null
        var middleName: String? = null
        var familyName: String? = null
        var nameSuffix: String? = null
        val phones = mutableListOf<PhoneEntry>()
        val emails = mutableListOf<EmailEntry>()
        val addresses = mutableListOf<AddressEntry>()
        val websites = mutableListOf<String>()
        var note: String? = null
        var nickname: String? = null
        val events = mutableListOf<EventEntry>()
        val ims = mutableListOf<ImEntry>()
        val relations = mutableListOf<RelationEntry>()
        var organization: OrganizationEntry? = null
        val groupIds = mutableListOf<Long>()
        val tags = mutableListOf<String>()

        // All Data rows of the raw contact are read with all columns. Single-valued kinds such as
        // name, organization, note and nickname keep the last row seen, while list kinds collect
        // every row.
        contentResolver.query(
            ContactsContract.Data.CONTENT_URI, null,
            "${ContactsContract.Data.RAW_CONTACT_ID} = ?",
            arrayOf(rawContactId.toString()), null
        )?.use { c ->
            while (c.moveToNext()) {
                // A row with a null mimetype is skipped, and unknown mimetypes fall through the
                // when without effect.
                when (c.getString(c.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE)) ?: continue) {
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                        namePrefix = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX))
                        givenName = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME))
                        middleName = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME))
                        familyName = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME))
                        nameSuffix = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.SUFFIX))
                    }
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                        phones.add(PhoneEntry(
                            c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)) ?: "",
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL)),
                            c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) == 1
                        ))
                    }
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                        emails.add(EmailEntry(
                            c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS)) ?: "",
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.LABEL)),
                            c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.IS_PRIMARY)) == 1
                        ))
                    }
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> {
                        organization = OrganizationEntry(
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.DEPARTMENT))
                        )
                    }
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> {
                        addresses.add(AddressEntry(
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)),
                            c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.REGION)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY))
                        ))
                    }
                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE -> {
                        val url = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Website.URL)) ?: ""
                        if (url.isNotBlank()) websites.add(url)
                    }
                    ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE -> {
                        note = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.NOTE))
                    }
                    ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE -> {
                        nickname = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Nickname.NAME))
                    }
                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE -> {
                        val eventDate = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE)) ?: ""
                        // Dates made only of zeros and dashes, such as "0000-00-00" or "--", are
                        // dropped as empty.
                        if (eventDate.isNotBlank() && !eventDate.matches(Regex("^[0-]+$")))
                        events.add(EventEntry(
                            eventDate,
                            c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.TYPE)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.LABEL))
                        ))
                    }
                    ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE -> {
                        ims.add(ImEntry(
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.DATA1)) ?: "",
                            c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.PROTOCOL)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Im.LABEL))
                        ))
                    }
                    ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE -> {
                        relations.add(RelationEntry(
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Relation.NAME)) ?: "",
                            c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Relation.TYPE)),
                            c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Relation.LABEL))
                        ))
                    }
                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE -> {
                        groupIds.add(c.getLong(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID)))
                    }
                    // Blank tag rows are skipped, so the tags list holds only text that getAllTags
                    // would also count.
                    TAG_MIME_TYPE -> {
                        val tagValue = c.getString(c.getColumnIndexOrThrow(ContactsContract.Data.DATA1))
                        if (!tagValue.isNullOrBlank()) tags.add(tagValue)
                    }
                }
            }
        }

        // The result mixes raw-level data rows with the aggregate-level photo and favourite flag.
        return ContactFull(
            rawContactId = rawContactId,
            contactId = contactId,
            displayName = displayName,
            photoUri = photoUri,
            isFavorite = isFav,
            namePrefix = namePrefix,
            givenName = givenName,
            middleName = middleName,
            familyName = familyName,
            nameSuffix = nameSuffix,
            phones = phones,
            emails = emails,
            organization = organization,
            addresses = addresses,
            websites = websites,
            note = note,
            nickname = nickname,
            events = events,
            ims = ims,
            relations = relations,
            groupIds = groupIds,
            tags = tags,
            accountName = accountName,
            accountType = accountType
        )
    }

    // ── Вспомогательные функции ───────────────────────────────────────────────

    fun getPhotoUri(contactId: Long): Uri? {
        // Returns the aggregate contact's Photo directory URI only when the query finds a non-null
        // blob, so callers get null rather than a URI with nothing to load. Each call is one
        // query, which list code pays per contact when photos are requested.
        if (contactId <= 0) return null
        val uri = Uri.withAppendedPath(
            Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId.toString()),
            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
        )
        return contentResolver.query(uri, arrayOf(ContactsContract.Contacts.Photo.PHOTO), null, null, null)
            ?.use { c -> if (c.moveToFirst() && c.getBlob(0) != null) uri else null }
    }

    // ── New queries for sidebar ──────────────────────────────────────────────

    /** Контакты конкретного аккаунта */
    fun getContactsForAccount(accountType: String, accountName: String): List<ContactBrief> =
        queryRawContacts(emptySet(), withPhoto = true, account = Pair(accountType, accountName))

    /** Контакты с конкретным тегом */
    fun getContactsByTag(tag: String): List<ContactBrief> {
        // The tag match is exact and covers every account. queryContacts then drops deleted raw
        // contacts and keeps one entry per aggregate contact.
        val rawIds = mutableListOf<Long>()
        contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.RAW_CONTACT_ID),
            "${ContactsContract.Data.MIMETYPE} = ? AND ${ContactsContract.Data.DATA1} = ?",
            arrayOf(TAG_MIME_TYPE, tag),
            null
        )?.use { c -> while (c.moveToNext()) rawIds.add(c.getLong(0)) }
        if (rawIds.isEmpty()) return emptyList()
        val ph = rawIds.joinToString(",") { "?" }
        return queryContacts("_id IN ($ph) AND deleted = 0", rawIds.map { it.toString() }.toTypedArray())
    }

    /** Избранные контакты, упорядоченные по сохранённому пользователем порядку */
    fun getFavorites(context: Context): List<ContactBrief> {
        // The passed context supplies both the exclusion set and the saved order.
        val all = queryRawContacts(getExcludedAccounts(context), starredOnly = true, withPhoto = true)
        val prefs = context.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
        val order = prefs.getString("favorites_custom_order", "") ?: ""
        if (order.isBlank()) return all
        // Maps each raw contact id to its position in the saved list. Example: "42,7" gives {42=0,
        // 7=1}; if an id appears twice, associate keeps its later position.
        val orderMap = order.split(",").mapNotNull { it.toLongOrNull() }.withIndex().associate { (i, id) -> id to i }
        // Favourites not in the saved order get Int.MAX_VALUE and go last. sortedBy is stable, so
        // they keep their name order, giving 42, 7 and then the rest.
        return all.sortedBy { orderMap[it.rawContactId] ?: Int.MAX_VALUE }
    }

    /** Все контакты из неисключённых аккаунтов; includeAnnotation оставляет только избранные */
    fun getAllContacts(excluded: Set<String>, includeAnnotation: Boolean, withPhoto: Boolean): List<ContactBrief> =
        queryRawContacts(excluded, starredOnly = includeAnnotation, withPhoto = withPhoto)

    /**
     * Поиск набора номера: пустой префикс даёт все контакты, иначе контакты, у которых цифры номера
     * содержат набранные цифры или имя в T9 начинается с них.
     */
    fun findByNumberPrefix(prefix: String): List<ContactBrief> {
        // Every call reloads all visible contacts and their phones. Any typed prefix then runs
        // through this full list.
        val all = queryRawContacts(getExcludedAccounts(context))
        if (prefix.isEmpty()) return all
        // The digit match can occur anywhere in the number, while the name match counts only at
        // the start. Example: typing 912 matches +7 912 345-67-89 because its digits 79123456789
        // contain 912. primaryPhone is the first non-blank phone row found by queryRawContacts.
        return all.filter { c ->
            c.primaryPhone?.filter(Char::isDigit)?.contains(prefix) == true ||
                T9Encoder.toKeypadDigits(c.displayName.replace(" ", "")).startsWith(prefix)
        }
    }

    /** Все контакты из неисключённых аккаунтов */
    fun getVisibleContacts(context: Context): List<ContactBrief> =
        queryRawContacts(getExcludedAccounts(context))

    /**
     * Builds the sidebar in a fixed order: one item per non-excluded account that has contacts,
     * then favourites, then Android groups sorted by title. Counting each account runs a full
     * queryRawContacts with its batched phone queries, favourites run one more, and each group
     * costs one Data query.
     */
    fun getSidebarItems(): ArrayList<ContactGroup> {
        val items = arrayListOf<ContactGroup>()
        val excluded = getExcludedAccounts(context)

        // Градиенты выдаются по кругу, по порядку пунктов
        var virtualIndex = 0
        // One colour index is shared by account and group items, so colours cycle through the
        // palette across both sections.
        val palette = gradients
        // Пункты аккаунтов получают отрицательные ID, начиная с -100
        var nextId = -100L
        // Все аккаунты с контактами
        for ((type, name) in getAccounts()) {
            // Uses the same key format as the stored exclusion set, so an excluded account is
            // skipped before any counting.
            val accountKey = "$type:$name"
            if (accountKey in excluded) continue
            // With an account given, queryRawContacts ignores the excluded set, so the count
            // covers every undeleted raw contact of that account.
            val count = queryRawContacts(excluded, withPhoto = false, account = Pair(type, name)).size
            if (count > 0) {
                // Other accounts show only the part of the name after the first @. substringAfter
                // returns the whole name when there is no @, so the fallback pair shows "Все
                // контакты (Локальные)".
                val label = when {
                    type == ACCOUNT_TYPE -> "Все контакты (Яндекс)"
                    else -> "Все контакты (${name.substringAfter("@")})"
                }
                items.add(ContactGroup(nextId, label, count,
                    iconEmoji = if (type == ACCOUNT_TYPE) "📋" else "📱",
                    gradientColors = palette[virtualIndex % palette.size],
                    accountType = type,
                    accountName = name))
                // Ids are handed out only when an item is added, so accounts get -100, -101 and so
                // on, distinct from -2 for favourites and from the group ids taken from provider
                // rows.
                nextId--
                virtualIndex++
            }
        }

        // Избранное
        val favCount = getFavorites(context).size
        if (favCount > 0) {
            // The favourites item has its own fixed gradient and does not advance virtualIndex, so
            // the next group takes the next colour in the cycle.
            items.add(ContactGroup(-2L, "Избранное", favCount,
                iconEmoji = "⭐", gradientColors = Pair(0xFFf093fb.toInt(), 0xFFf5576c.toInt()),
                accountType = null, accountName = null))
        }

        // Группы Android
        contentResolver.query(
            ContactsContract.Groups.CONTENT_URI,
            arrayOf(ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE, ContactsContract.Groups.DELETED),
            "${ContactsContract.Groups.DELETED} = 0", null,
            ContactsContract.Groups.TITLE
        )?.use { c ->
            while (c.moveToNext()) {
                val groupId = c.getLong(c.getColumnIndexOrThrow(ContactsContract.Groups._ID))
                // Groups without a title are left out of the sidebar.
                val rawTitle = c.getString(c.getColumnIndexOrThrow(ContactsContract.Groups.TITLE)) ?: continue

                // Groups without an account get an empty type and name, so their key is ":".
                val accountType = c.getString(c.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_TYPE)) ?: ""
                val accountName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_NAME)) ?: ""
                val accountKey = "$accountType:$accountName"

                // Пропускаем группы из исключённых аккаунтов
                if (accountKey in excluded) continue
                // The check uses the raw title before translation, so only the exact English title
                // is filtered.
                if (rawTitle in EXCLUDED_GROUP_NAMES) continue

                // Counts GroupMembership rows whose DATA1 holds this group's row id, which is the
                // column insertRawContact and updateRawContact fill via GROUP_ROW_ID.
                val count = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    arrayOf(ContactsContract.Data._ID),
                    "${ContactsContract.Data.MIMETYPE} = ? AND ${ContactsContract.Data.DATA1} = ?",
                    arrayOf(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId.toString()),
                    null
                )?.use { it.count } ?: 0

                // Пустые группы других аккаунтов пропускаем, группы Яндекса показываем даже с count=0
                if (count == 0 && accountType != ACCOUNT_TYPE) continue

                // Looks up the translated title first, then the raw title, then falls back to a
                // folder. Example: "Friends" becomes "Друзья" and gets 🤝, while a title in neither
                // map gets 📁.
                val emoji = EMOJI_BY_RU[LOCALIZED_NAMES[rawTitle] ?: rawTitle]
                    ?: EMOJI_BY_RU[rawTitle]
                    ?: "📁"
                val displayTitle = LOCALIZED_NAMES[rawTitle] ?: rawTitle
                // Same modulo step as the account items: with eight pairs, the ninth coloured item
                // reuses the first pair.
                val gradient = palette[virtualIndex % palette.size]
                virtualIndex++
                items.add(ContactGroup(groupId, displayTitle, count, emoji, gradient, accountType = accountType, accountName = accountName))
            }
        }

        return items
    }

    /**
     * Eight start and end ARGB colour pairs. The hex literals exceed Int's range and are Long in
     * Kotlin, and toInt() keeps the same 32 bits, giving the negative Int form that Android colour
     * values use.
     */
    private val gradients: List<Pair<Int, Int>> = listOf(
        Pair(0xFF667eea.toInt(), 0xFF764ba2.toInt()),
        Pair(0xFFf093fb.toInt(), 0xFFf5576c.toInt()),
        Pair(0xFF4facfe.toInt(), 0xFF00f2fe.toInt()),
        Pair(0xFF43e97b.toInt(), 0xFF38f9d7.toInt()),
        Pair(0xFFfa709a.toInt(), 0xFFfee140.toInt()),
        Pair(0xFFa18cd1.toInt(), 0xFFfbc2eb.toInt()),
        Pair(0xFFffecd2.toInt(), 0xFFfcb69f.toInt()),
        Pair(0xFF89f7fe.toInt(), 0xFF66a6ff.toInt()),
    )

    /**
     * Runs a raw-contact query with the caller's selection and args, sorted by localized display
     * name, and returns at most one brief per aggregate contact. The selection must use
     * RawContacts columns, as the callers' "_id IN (...) AND deleted = 0" does.
     */
    fun queryContacts(selection: String, args: Array<String>?): ArrayList<ContactBrief> {
        val items = arrayListOf<ContactBrief>()
        val seen = mutableSetOf<Long>()
        contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
                ContactsContract.RawContacts.STARRED
            ),
            selection, args,
            "${ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY} COLLATE LOCALIZED ASC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val rawId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID))
                val contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.CONTACT_ID))
                // A raw contact without a display name is listed as "Без имени".
                val name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY))
                    ?: "Без имени"
                val starred = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.STARRED)) == 1
                // With rows sorted by name, the first raw contact of each aggregate contact wins,
                // and later raw contacts of the same contact are dropped. Only kept rows pay for
                // the three extra queries for phone, email and photo.
                if (seen.add(contactId)) {
                    val phone = getPhone(rawId)
                    val email = getEmail(rawId)
                    items.add(ContactBrief(rawId, contactId, name, getPhotoUri(contactId), phone, email, starred))
                }
            }
        }
        return items
    }

    /** Общий запрос raw-контактов для всех списков. */
    fun queryRawContacts(excluded: Set<String>, starredOnly: Boolean = false, withPhoto: Boolean = false, account: Pair<String, String>? = null): List<ContactBrief> {
        // Clauses are joined with AND. Example: excluded {"a:b", "bad"} with starredOnly gives
        // "deleted = 0 AND starred = 1 AND NOT (account_type = ? AND account_name = ?)" with args
        // [a, b]; "bad" has no colon and is ignored.
        val sel = mutableListOf("${ContactsContract.RawContacts.DELETED} = 0")
        val args = mutableListOf<String>()
        if (starredOnly) sel.add("${ContactsContract.RawContacts.STARRED} = 1")
        // An explicit account replaces the exclusion filter entirely.
        if (account != null) {
            sel.add("${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? AND ${ContactsContract.RawContacts.ACCOUNT_NAME} = ?")
            args.add(account.first); args.add(account.second)
        } else {
            for (a in excluded) {
                // limit = 2 splits only at the first colon, so an account name that contains
                // colons stays whole.
                val p = a.split(":", limit = 2)
                if (p.size == 2) {
                    sel.add("NOT (${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? AND ${ContactsContract.RawContacts.ACCOUNT_NAME} = ?)")
                    args.add(p[0]); args.add(p[1])
                }
            }
        }
        val selection = sel.joinToString(" AND ")
        // No args at all is passed as null rather than an empty array.
        val selectionArgs = if (args.isEmpty()) null else args.toTypedArray()

        val rawEntries = mutableListOf<RawEntry>()
        contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, ContactsContract.RawContacts.STARRED),
            selection, selectionArgs, "${ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY} COLLATE LOCALIZED ASC"
        )?.use { c ->
            while (c.moveToNext()) {
                // Reads by fixed column position, so the projection order above must not change.
                // Rows keep the provider's localized name order, which the returned list
                // preserves.
                rawEntries.add(RawEntry(
                    c.getLong(0), c.getLong(1),
                    c.getString(2) ?: "Без имени", c.getInt(3) == 1
                ))
            }
        }
        // Returns early so that no phone query runs with an empty id list.
        if (rawEntries.isEmpty()) return emptyList()

        val rawIds = rawEntries.map { it.rawId }.toSet()

        // Телефоны запрашиваются пачками по 500 raw_contact_id
        val phoneMap = mutableMapOf<Long, String>()
        // Each chunk binds 500 ids plus the mimetype, 501 parameters, which stays under SQLite's
        // lowest limit of 999.
        for (chunk in rawIds.chunked(500)) {
            val ph = chunk.joinToString(",") { "?" }
            contentResolver.query(ContactsContract.Data.CONTENT_URI,
                arrayOf(ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA1),
                "${ContactsContract.Data.RAW_CONTACT_ID} IN ($ph) AND ${ContactsContract.Data.MIMETYPE} = ?",
                chunk.map { it.toString() }.toTypedArray() + "vnd.android.cursor.item/phone_v2", null
            )?.use { c ->
                while (c.moveToNext()) {
                    val rawId = c.getLong(0)
                    val phone = c.getString(1)?.takeIf { it.isNotBlank() }
                    // Only the first non-blank phone per raw contact is kept. The query has no
                    // sort order, so the provider decides which row comes first, unlike getPhone,
                    // which prefers IS_PRIMARY.
                    if (phone != null && rawId !in phoneMap) phoneMap[rawId] = phone
                }
            }
        }

        // Email is always null in these briefs. Photo lookups, one query per contact, run only
        // when withPhoto is set.
        return rawEntries.map { e ->
            ContactBrief(e.rawId, e.contactId, e.name,
                if (withPhoto) getPhotoUri(e.contactId) else null,
                phoneMap[e.rawId], null, e.starred)
        }
    }

    /** Телефон с основной (is_primary) записи. */
    fun getPhone(rawContactId: Long): String? =
        contentResolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.Data.DATA1),
            "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?",
            arrayOf(rawContactId.toString(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
            "${ContactsContract.Data.IS_PRIMARY} DESC")?.use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        }

    /** Email с основной (is_primary) записи. */
    fun getEmail(rawContactId: Long): String? =
        contentResolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.Data.DATA1),
            "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?",
            arrayOf(rawContactId.toString(), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE),
            "${ContactsContract.Data.IS_PRIMARY} DESC")?.use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        }
}
