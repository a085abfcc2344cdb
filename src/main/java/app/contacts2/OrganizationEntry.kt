package app.contacts2

// Organization detail.
data class OrganizationEntry(
    val company: String?,
    val title: String?,
    val department: String?
)
