package app.contacts2

// Phone detail.
data class PhoneEntry(
    val type: Int,
    val number: String,
    val label: String?,
    val isPrimary: Boolean
)
