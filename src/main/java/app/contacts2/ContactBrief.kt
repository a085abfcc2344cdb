/*
 * Holds a short form of a contact: two ids, display name, photo, one phone, one email and a
 * favorite flag, with equality, hash and toString over all seven properties.
 */
package app.contacts2

import android.net.Uri

class ContactBrief(
    val rawContactId: Long,
    val contactId: Long,
    val displayName: String,
    val photoUri: Uri?,
    val primaryPhone: String?,
    val primaryEmail: String?,
    val isFavorite: Boolean
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is ContactBrief) return false
        if (rawContactId != o.rawContactId) return false
        if (contactId != o.contactId) return false
        if (displayName != o.displayName) return false
        // photoUri is compared through Uri's own equals rather than by identity, and null matches
        // only null.
        if (photoUri != o.photoUri) return false
        if (primaryPhone != o.primaryPhone) return false
        if (primaryEmail != o.primaryEmail) return false
        if (isFavorite != o.isFavorite) return false
        return true
    }
    override fun hashCode(): Int {
        var h: Int = rawContactId.hashCode()
        h = h * 31 + contactId.hashCode()
        h = h * 31 + displayName.hashCode()
        h = h * 31 + (photoUri?.hashCode() ?: 0)
        h = h * 31 + (primaryPhone?.hashCode() ?: 0)
        h = h * 31 + (primaryEmail?.hashCode() ?: 0)
        // Boolean.hashCode gives 1231 for true and 1237 for false, so flipping only isFavorite
        // shifts the final hash by 6.
        h = h * 31 + isFavorite.hashCode()
        return h
    }
    override fun toString(): String {
        return "ContactBrief(rawContactId=" + this.rawContactId + ", contactId=" + this.contactId + ", displayName=" + this.displayName + ", photoUri=" + this.photoUri + ", primaryPhone=" + this.primaryPhone + ", primaryEmail=" + this.primaryEmail + ", isFavorite=" + this.isFavorite + ")"
    }
}
