package license

/**
 * Результат проверки статуса платежа.
 */
internal data class PaymentStatusResult(
    val status: String,
    val licenseActivated: Boolean,
    val message: String,
)
