/*
 * Holds one event with its date string, type code and optional label.
 */
package app.contacts2

data class EventEntry(
    val date: String,
    val type: Int,
    val label: String?
)
