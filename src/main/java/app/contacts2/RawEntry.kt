/*
 * Pairs a raw contact ID with its contact ID, name and starred flag.
 */
package app.contacts2

data class RawEntry(
    val rawId: Long,
    val contactId: Long,
    val name: String,
    val starred: Boolean
)
