/*
 * Holds a raw contact id with an optional name and photo string, comparing and hashing all three
 * as values.
 */
package app.contacts2

class DialerContactInfo(
    val rawContactId: Long,
    val name: String?,
    val photoUri: String?
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is DialerContactInfo) return false
        if (rawContactId != o.rawContactId) return false
        if (name != o.name) return false
        if (photoUri != o.photoUri) return false
        return true
    }
    override fun hashCode(): Int {
        // Example: rawContactId 7 with name and photo both null hashes to 7 * 31 * 31 = 6727.
        var h: Int = rawContactId.hashCode()
        h = h * 31 + (name?.hashCode() ?: 0)
        h = h * 31 + (photoUri?.hashCode() ?: 0)
        return h
    }
    override fun toString(): String {
        return "DialerContactInfo(rawContactId=" + this.rawContactId + ", name=" + this.name + ", photoUri=" + this.photoUri + ")"
    }
}
