package contacts

/** A raw contact of the app's account with its data rows, as the sync and the backup read it. */
data class ContactRecord(
    val rawId: Long,
    val uid: String?,
    val sourceId: String?,
    val displayName: String?,
    val data: List<NamedEntry>,
    val deleted: Boolean,
    val dirty: Boolean,
) {
    /**
     * Aliases of displayName and data, for callers that use these names.
     */
    val name: String? get() = displayName
    val entries: List<NamedEntry> get() = data
}
