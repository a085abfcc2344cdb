/*
 * Describes a tariff plan with prices in kopecks, contact and sync limits, and optional discount
 * and grace settings.
 */
package app.admin

/**
 * Only id and the discount and grace fields may be null, and isActive defaults to true; a features
 * value of "a, ,b" yields [a, b].
 */
data class TariffData(
    val id: Int?,
    val name: String,
    val description: String,
    val priceKopecks: Int,
    val isSubscription: Boolean,
    val periodDays: Int,
    val features: String,
    val maxContacts: Int,
    val syncIntervalMinutes: Int,
    val isActive: Boolean = true,
    val discountPriceKopecks: Int? = null,
    val discountMonths: Int? = null,
    val gracePeriodDays: Int? = null
) {
    /** The price as shown: "199.00 ₽", or free. */
    val price: String get() = if (priceKopecks == 0) "Бесплатно" else "${priceKopecks / 100}.${String.format("%02d", priceKopecks % 100)} ₽"

    /** The comma-separated features as a list. */
    fun features(): List<String> = features.split(",").map(String::trim).filter(String::isNotEmpty)
}
