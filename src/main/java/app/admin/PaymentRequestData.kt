/*
 * Holds one payment request with its amount in kopecks.
 */
package app.admin

data class PaymentRequestData(
    val id: Int,
    val userId: Int,
    val tariffId: Int,
    val tariffName: String,
    val email: String,
    val status: String,
    val amountKopecks: Int,
    val createdAt: String
) {
    /**
     * Splits kopecks into rubles and two-digit kopecks: 12345 gives "123.45 ₽", 5 gives "0.05 ₽".
     */
    fun formatPrice(): String {
        return if (amountKopecks == 0) "Бесплатно"
        else "${amountKopecks / 100}.${String.format("%02d", amountKopecks % 100)} ₽"
    }
}
