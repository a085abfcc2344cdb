package app.contacts2

// Phone detail.
data class PhoneEntry(
    val number: String,
    val type: Int,
    val label: String?,
    val isPrimary: Boolean
)
