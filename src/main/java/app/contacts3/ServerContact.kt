/*
 * Holds one server contact entry: its url, vCard size and optional file name. Equality and hashing
 * both use all three fields, so it works as a set or map key.
 */
package app.contacts3

class ServerContact(val url: String, val vCardSize: Int, val fileName: String?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerContact) return false
        if (url != other.url) return false
        if (fileName != other.fileName) return false
        if (vCardSize != other.vCardSize) return false
        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        // A null file name hashes as 0, which matches equals treating two nulls as equal.
        result = 31 * result + (fileName?.hashCode() ?: 0)
        result = 31 * result + vCardSize
        return result
    }

    override fun toString(): String {
        return "ServerContact(url=$url, fn=$fileName, vCardSize=$vCardSize)"
    }
}
