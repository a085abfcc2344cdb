package app.groups

import app.contacts2.ContactTag

/**
 * Snapshot of the tag cloud data. When it equals the freshly loaded one,
 * [loadTagCloud] skips the UI update.
 */
data class CachedTagCloud(
    val tags: List<ContactTag>,
    val allCount: Int,
    val noTagCount: Int
)
