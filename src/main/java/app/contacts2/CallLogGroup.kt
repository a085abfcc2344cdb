/*
 * Bundles the calls for one number with summary values for the group; equality and hash cover the
 * summary properties plus the whole calls list.
 */
package app.contacts2

/**
 * The constructor does not check totalCalls, latestDate or latestType against calls, so the caller
 * must keep them consistent.
 */
class CallLogGroup(
    val number: String,
    val name: String?,
    val latestDate: Long,
    val totalCalls: Int,
    val latestType: Int,
    val rawContactId: Long?,
    val photoUri: String?,
    val calls: List<CallLogEntry>
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is CallLogGroup) return false
        if (number != o.number) return false
        if (name != o.name) return false
        if (latestDate != o.latestDate) return false
        if (totalCalls != o.totalCalls) return false
        if (latestType != o.latestType) return false
        if (rawContactId != o.rawContactId) return false
        if (photoUri != o.photoUri) return false
        // List equality goes element by element in order using CallLogEntry.equals, so the same
        // calls in a different order make two groups unequal.
        if (calls != o.calls) return false
        return true
    }
    override fun hashCode(): Int {
        var h = number.hashCode()
        h = h * 31 + (name?.hashCode() ?: 0)
        h = h * 31 + latestDate.hashCode()
        h = h * 31 + totalCalls.hashCode()
        h = h * 31 + latestType.hashCode()
        h = h * 31 + (rawContactId?.hashCode() ?: 0)
        h = h * 31 + (photoUri?.hashCode() ?: 0)
        h = h * 31 + calls.hashCode()
        return h
    }
    override fun toString(): String {
        return "CallLogGroup(number=" + this.number + ", name=" + this.name + ", latestDate=" + this.latestDate + ", totalCalls=" + this.totalCalls + ", latestType=" + this.latestType + ", rawContactId=" + this.rawContactId + ", photoUri=" + this.photoUri + ", calls=" + this.calls + ")"
    }
}
