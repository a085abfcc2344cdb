/*
 * Holds one instant messaging address with its protocol, custom protocol and label.
 */
package app.contacts2

data class ImEntry(
    val data: String,
    val protocol: Int,
    val customProtocol: String?,
    val label: String?
)
