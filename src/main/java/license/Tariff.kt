package license

/** A tariff as the licence server lists it; the same fields as the admin screen's TariffData. */
data class Tariff(
    val id: Int,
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
)
