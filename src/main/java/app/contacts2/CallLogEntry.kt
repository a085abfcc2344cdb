/*
 * Represents a single call-log record as read-only values; equals compares all eight properties,
 * hashCode mixes the same eight with the factor 31, and toString lists them in declaration order.
 */
package app.contacts2

class CallLogEntry(
    val id: Long,
    val number: String,
    val name: String?,
    val date: Long,
    val duration: Long,
    val type: Int,
    val rawContactId: Long?,
    val photoUri: String?
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is CallLogEntry) return false
        if (id != o.id) return false
        if (number != o.number) return false
        if (name != o.name) return false
        if (date != o.date) return false
        if (duration != o.duration) return false
        if (type != o.type) return false
        // rawContactId is a nullable Long, so != compares the boxed values by equals: two nulls
        // match, and null never matches a number.
        if (rawContactId != o.rawContactId) return false
        if (photoUri != o.photoUri) return false
        return true
    }
    override fun hashCode(): Int {
        // Long.hashCode folds the high 32 bits into the low ones, so an id of 5 starts h at 5.
        var h: Int = id.hashCode()
        h = h * 31 + number.hashCode()
        h = h * 31 + (name?.hashCode() ?: 0)
        h = h * 31 + date.hashCode()
        h = h * 31 + duration.hashCode()
        h = h * 31 + type.hashCode()
        h = h * 31 + (rawContactId?.hashCode() ?: 0)
        h = h * 31 + (photoUri?.hashCode() ?: 0)
        return h
    }
    override fun toString(): String {
        return "CallLogEntry(id=" + this.id + ", number=" + this.number + ", name=" + this.name + ", date=" + this.date + ", duration=" + this.duration + ", type=" + this.type + ", rawContactId=" + this.rawContactId + ", photoUri=" + this.photoUri + ")"
    }
}
