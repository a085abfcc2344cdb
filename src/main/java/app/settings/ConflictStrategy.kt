package app.settings

import kotlinx.serialization.Serializable

/** Which side wins when a contact changed both on the phone and on the server; spinner order. */
@Serializable
enum class ConflictStrategy { NEWEST_WINS, KEEP_LOCAL, KEEP_REMOTE }
