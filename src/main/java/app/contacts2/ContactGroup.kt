/*
 * Describes one contact group: id, title, member count, icon text, a pair of colors and the owning
 * account, with value equality and hash over all seven properties.
 */
package app.contacts2

class ContactGroup(
    val groupId: Long,
    val title: String,
    val contactCount: Int,
    val iconEmoji: String,
    val gradientColors: Pair<Int, Int>,
    val accountType: String?,
    val accountName: String?
) {
    /**
     * gradientColors compares through Pair's own equals.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is ContactGroup) return false
        if (groupId != o.groupId) return false
        if (title != o.title) return false
        if (contactCount != o.contactCount) return false
        if (iconEmoji != o.iconEmoji) return false
        if (gradientColors != o.gradientColors) return false
        if (accountType != o.accountType) return false
        if (accountName != o.accountName) return false
        return true
    }
    override fun hashCode(): Int {
        var h: Int = groupId.hashCode()
        h = h * 31 + title.hashCode()
        h = h * 31 + contactCount.hashCode()
        h = h * 31 + iconEmoji.hashCode()
        // Pair hashes as first * 31 + second, so order matters: Pair(1, 2) gives 33 and Pair(2, 1)
        // gives 63.
        h = h * 31 + gradientColors.hashCode()
        // accountType and accountName are nullable; a null adds 0 before the next multiply.
        h = h * 31 + (accountType?.hashCode() ?: 0)
        h = h * 31 + (accountName?.hashCode() ?: 0)
        return h
    }
    override fun toString(): String {
        return "ContactGroup(groupId=" + this.groupId + ", title=" + this.title + ", contactCount=" + this.contactCount + ", iconEmoji=" + this.iconEmoji + ", gradientColors=" + this.gradientColors + ", accountType=" + this.accountType + ", accountName=" + this.accountName + ")"
    }
}
