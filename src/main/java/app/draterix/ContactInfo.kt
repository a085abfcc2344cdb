/*
 * Holds a contact's numeric id together with an optional source identifier.
 */
package app.draterix

data class ContactInfo(
    val id: Long,
    val sourceId: String?
)
