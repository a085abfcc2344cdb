/*
 * Carries one postal address as read-only values with value equality: two entries are equal, and
 * hash alike, exactly when all eight properties match, with null matching only null.
 */
package app.contacts2

class AddressEntry(
    val formattedAddress: String?,
    val type: Int,
    val label: String?,
    val street: String?,
    val city: String?,
    val region: String?,
    val postcode: String?,
    val country: String?
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is AddressEntry) return false
        if (formattedAddress != o.formattedAddress) return false
        if (type != o.type) return false
        if (label != o.label) return false
        if (street != o.street) return false
        if (city != o.city) return false
        if (region != o.region) return false
        if (postcode != o.postcode) return false
        if (country != o.country) return false
        return true
    }
    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next property's hash, a null
        // adding 0, with Int overflow wrapping. Example: type 1 and every string null gives 1, 31,
        // 961 and so on, ending at 31^6 = 887503681.
        var h = formattedAddress?.hashCode() ?: 0
        h = h * 31 + type.hashCode()
        h = h * 31 + (label?.hashCode() ?: 0)
        h = h * 31 + (street?.hashCode() ?: 0)
        h = h * 31 + (city?.hashCode() ?: 0)
        h = h * 31 + (region?.hashCode() ?: 0)
        h = h * 31 + (postcode?.hashCode() ?: 0)
        h = h * 31 + (country?.hashCode() ?: 0)
        return h
    }
    override fun toString(): String {
        return "AddressEntry(formattedAddress=" + this.formattedAddress + ", type=" + this.type + ", label=" + this.label + ", street=" + this.street + ", city=" + this.city + ", region=" + this.region + ", postcode=" + this.postcode + ", country=" + this.country + ")"
    }
}
