package license

/**
 * Only isActive, tariffName, features, expiresAt, maxContacts and syncIntervalMinutes are covered
 * by the signature.
 */
data class LicenseStatus(
    val isActive: Boolean,
    val tariffName: String = "",
    val features: List<String> = emptyList(),
    val expiresAt: Long = 0L,
    val checkIntervalDays: Int = 1,            // период периодической проверки, дни
    val maxContacts: Int = 0,
    val syncIntervalMinutes: Int = 0,
    val message: String = "",
    /** HMAC-подпись сервера (для верификации кэша). */
    val serverSignature: String = ""
)
