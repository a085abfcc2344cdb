package contacts

/** One row of ContactsContract.Data: its mimetype and its dataN columns. */
data class NamedEntry(
    val id: Long,
    val mimeType: String,
    val values: Map<String, String?>,
    val isPrimary: Boolean,
    val isSuperPrimary: Boolean,
) {
    /**
     * The same map as values, under the name some callers use.
     */
    val data: Map<String, String?> get() = values
}
