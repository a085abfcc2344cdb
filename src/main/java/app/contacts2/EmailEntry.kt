/*
 * Holds one email address with its type, label and primary flag.
 */
package app.contacts2

data class EmailEntry(
    val type: Int,
    val address: String,
    val label: String?,
    val isPrimary: Boolean
)
