package app.contacts2

/**
 * One email of a contact; type and label follow the provider's email columns.
 */
data class EmailEntry(
    val address: String,
    val type: Int,
    val label: String?,
    val isPrimary: Boolean
)
