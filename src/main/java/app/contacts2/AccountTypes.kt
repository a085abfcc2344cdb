package app.contacts2

/** The messengers whose accounts and links the detail screen knows. */
object AccountTypes {
    /**
     * Built once with indices 0 to 5; list position equals the index passed.
     */
    val messengerTypes: List<MessengerType> = (0..5).map { MessengerType(it) }
}
