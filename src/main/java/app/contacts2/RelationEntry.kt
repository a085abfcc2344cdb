package app.contacts2

// Relation detail.
data class RelationEntry(
    val name: String,
    val type: Int,
    val label: String?
)
