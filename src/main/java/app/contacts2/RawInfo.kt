/*
 * Holds an id, an optional source id and a count as read-only values with value equality.
 */
package app.contacts2

/**
 * The parameters run dataCount, sourceId, id, the reverse of the property order, so positional
 * calls must put id last: RawInfo(3, null, 42) gives id 42 and dataCount 3.
 */
class RawInfo(
    dataCount: Int,
    sourceId: String?,
    id: Long
) {

    val id: Long = id
    val sourceId: String? = sourceId
    val dataCount: Int = dataCount
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is RawInfo) return false
        if (id != o.id) return false
        if (sourceId != o.sourceId) return false
        if (dataCount != o.dataCount) return false
        return true
    }
    override fun hashCode(): Int {
        var h: Int = id.hashCode()
        h = h * 31 + (sourceId?.hashCode() ?: 0)
        h = h * 31 + dataCount.hashCode()
        return h
    }
    override fun toString(): String {
        return "RawInfo(id=" + this.id + ", sourceId=" + this.sourceId + ", dataCount=" + this.dataCount + ")"
    }
}
