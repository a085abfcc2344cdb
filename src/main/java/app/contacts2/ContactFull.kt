/*
 * Holds a complete contact as read-only values: two ids, display name, photo, favorite flag, name
 * parts, repeated detail lists, group ids, tags and the owning account. equals checks all
 * twenty-four properties one by one and returns false at the first mismatch. hashCode folds the
 * same twenty-four in the same order with the factor 31, so equal objects always hash alike.
 */
package app.contacts2

import android.net.Uri

/**
 * The list properties are typed as read-only views; if a caller later changes a mutable list it
 * passed in, equals and hashCode of this object change with it.
 */
class ContactFull(
    val rawContactId: Long,
    val contactId: Long,
    val displayName: String,
    val photoUri: Uri?,
    val isFavorite: Boolean,
    val namePrefix: String?,
    val givenName: String?,
    val middleName: String?,
    val familyName: String?,
    val nameSuffix: String?,
    val phones: List<PhoneEntry>,
    val emails: List<EmailEntry>,
    val organization: OrganizationEntry?,
    val addresses: List<AddressEntry>,
    val websites: List<String>,
    val note: String?,
    val nickname: String?,
    val events: List<EventEntry>,
    val ims: List<ImEntry>,
    val relations: List<RelationEntry>,
    val groupIds: List<Long>,
    val tags: List<String>,
    val accountName: String?,
    val accountType: String?
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // The is-check rejects null and other types; the class is final, so the check is
        // symmetric.
        if (o !is ContactFull) return false
        if (rawContactId != o.rawContactId) return false
        if (contactId != o.contactId) return false
        if (displayName != o.displayName) return false
        if (photoUri != o.photoUri) return false
        if (isFavorite != o.isFavorite) return false
        if (namePrefix != o.namePrefix) return false
        if (givenName != o.givenName) return false
        if (middleName != o.middleName) return false
        if (familyName != o.familyName) return false
        if (nameSuffix != o.nameSuffix) return false
        // Each list compares element by element in order with its entry type's equals, so the same
        // phones in a different order make two contacts unequal.
        if (phones != o.phones) return false
        if (emails != o.emails) return false
        if (organization != o.organization) return false
        if (addresses != o.addresses) return false
        if (websites != o.websites) return false
        if (note != o.note) return false
        if (nickname != o.nickname) return false
        if (events != o.events) return false
        if (ims != o.ims) return false
        if (relations != o.relations) return false
        if (groupIds != o.groupIds) return false
        if (tags != o.tags) return false
        // The account fields take part too, so identical details stored under two accounts compare
        // unequal.
        if (accountName != o.accountName) return false
        if (accountType != o.accountType) return false
        return true
    }
    override fun hashCode(): Int {
        // Starts from the Long hash of rawContactId; each later step is h * 31 plus the next hash,
        // with nulls adding 0 and Int overflow wrapping.
        var h = rawContactId.hashCode()
        h = h * 31 + contactId.hashCode()
        h = h * 31 + displayName.hashCode()
        h = h * 31 + (photoUri?.hashCode() ?: 0)
        h = h * 31 + isFavorite.hashCode()
        h = h * 31 + (namePrefix?.hashCode() ?: 0)
        h = h * 31 + (givenName?.hashCode() ?: 0)
        h = h * 31 + (middleName?.hashCode() ?: 0)
        h = h * 31 + (familyName?.hashCode() ?: 0)
        h = h * 31 + (nameSuffix?.hashCode() ?: 0)
        h = h * 31 + phones.hashCode()
        h = h * 31 + emails.hashCode()
        h = h * 31 + (organization?.hashCode() ?: 0)
        h = h * 31 + addresses.hashCode()
        h = h * 31 + websites.hashCode()
        h = h * 31 + (note?.hashCode() ?: 0)
        h = h * 31 + (nickname?.hashCode() ?: 0)
        h = h * 31 + events.hashCode()
        h = h * 31 + ims.hashCode()
        h = h * 31 + relations.hashCode()
        h = h * 31 + groupIds.hashCode()
        h = h * 31 + tags.hashCode()
        h = h * 31 + (accountName?.hashCode() ?: 0)
        h = h * 31 + (accountType?.hashCode() ?: 0)
        return h
    }
    override fun toString(): String {
        // The lists render through their own toString, so nested entries print with their own
        // toString output.
        return "ContactFull(rawContactId=" + this.rawContactId + ", contactId=" + this.contactId + ", displayName=" + this.displayName + ", photoUri=" + this.photoUri + ", isFavorite=" + this.isFavorite + ", namePrefix=" + this.namePrefix + ", givenName=" + this.givenName + ", middleName=" + this.middleName + ", familyName=" + this.familyName + ", nameSuffix=" + this.nameSuffix + ", phones=" + this.phones + ", emails=" + this.emails + ", organization=" + this.organization + ", addresses=" + this.addresses + ", websites=" + this.websites + ", note=" + this.note + ", nickname=" + this.nickname + ", events=" + this.events + ", ims=" + this.ims + ", relations=" + this.relations + ", groupIds=" + this.groupIds + ", tags=" + this.tags + ", accountName=" + this.accountName + ", accountType=" + this.accountType + ")"
    }
}
