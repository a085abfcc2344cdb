/*
 * Carries the contents of a contact form: name parts, repeated entries such as phones, emails,
 * addresses, events, IMs and relations, group ids, tags, a favorite flag and optional photo bytes.
 * equals and hashCode cover the same nineteen properties in the same order, and both treat the
 * photo by its byte contents rather than by array identity, so two copies of the same image count
 * as equal. toString prints every property, with the photo as a full byte list.
 */
package app.contacts2

/**
 * namePrefix and nameSuffix have defaults but come before required parameters, so a caller that
 * omits them must pass the later arguments by name.
 */
class ContactEditData(
    val namePrefix: String? = null,
    val givenName: String?,
    val middleName: String?,
    val familyName: String?,
    val nameSuffix: String? = null,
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
    val groupIds: List<Long> = emptyList(),
    val tags: List<String> = emptyList(),
    val isFavorite: Boolean,
    val photoBytes: ByteArray? = null
) {
    /**
     * Equality and hash look at every field, so contacts differing only in phones compare unequal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Comparing javaClass instead of using an is-check requires the exact runtime classes to
        // match; after it, the cast on the next line cannot fail.
        if (o == null || this.javaClass != o.javaClass) return false
        val that: ContactEditData = o as ContactEditData
        if (namePrefix != that.namePrefix) return false
        if (givenName != that.givenName) return false
        if (middleName != that.middleName) return false
        if (familyName != that.familyName) return false
        if (nameSuffix != that.nameSuffix) return false
        if (phones != that.phones) return false
        if (emails != that.emails) return false
        if (organization != that.organization) return false
        if (addresses != that.addresses) return false
        if (websites != that.websites) return false
        if (note != that.note) return false
        if (nickname != that.nickname) return false
        if (events != that.events) return false
        if (ims != that.ims) return false
        if (relations != that.relations) return false
        if (groupIds != that.groupIds) return false
        if (tags != that.tags) return false
        if (isFavorite != that.isFavorite) return false
        // ByteArray's own equals is identity, so the photo is compared with Arrays.equals; the
        // branches return false when exactly one side is null and fall through when both are null.
        if (this.photoBytes != null) {
            if (that.photoBytes == null) return false
            if (!java.util.Arrays.equals(this.photoBytes, that.photoBytes)) return false
        } else if (that.photoBytes != null) {
            return false
        }
        return true
    }
    /**
     * Uses the same fields as equals, so equal objects always hash alike.
     */
    override fun hashCode(): Int {
        var h = namePrefix?.hashCode() ?: 0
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
        h = h * 31 + isFavorite.hashCode()
        // Arrays.hashCode hashes the bytes' contents, matching the content comparison in equals; a
        // null photo adds 0.
        h = h * 31 + (photoBytes?.let { java.util.Arrays.hashCode(it) } ?: 0)
        return h
    }
    override fun toString(): String {
        val photoBytes = this.photoBytes
        // Arrays.toString returns the text null for a null array and otherwise lists every byte,
        // so a full photo makes this string very long.
        val photoBytesText: String = java.util.Arrays.toString(photoBytes)
        return "ContactEditData(namePrefix=" + this.namePrefix + ", givenName=" + this.givenName + ", middleName=" + this.middleName + ", familyName=" + this.familyName + ", nameSuffix=" + this.nameSuffix + ", phones=" + this.phones + ", emails=" + this.emails + ", organization=" + this.organization + ", addresses=" + this.addresses + ", websites=" + this.websites + ", note=" + this.note + ", nickname=" + this.nickname + ", events=" + this.events + ", ims=" + this.ims + ", relations=" + this.relations + ", groupIds=" + this.groupIds + ", tags=" + this.tags + ", isFavorite=" + this.isFavorite + ", photoBytes=" + photoBytesText + ")"
    }
}
