package license

/**
 * Результат создания платежа.
 */
internal data class PaymentRequestResult(
    val paymentRequestId: Int,
    val yookassaPaymentId: String,
    val confirmationUrl: String,
    val status: String,
    val message: String,
)
