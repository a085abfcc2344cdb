package app.contacts2

/**
 * Data class representing a messenger linked to an account.
 */
data class LinkedMessenger(
    val messengerName: String,
    val accountName: String,
    val chatData: String,
    val chatUri: String,
    val packageName: String?,
    val emoji: String
)
