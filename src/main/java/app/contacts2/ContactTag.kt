/*
 * Holds a tag name together with the number of contacts counted for it.
 */
package app.contacts2

data class ContactTag(
    val name: String,
    val contactCount: Int
)
