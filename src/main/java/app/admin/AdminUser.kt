/*
 * One user as listed for admins; last check time and tariff may be null.
 */
package app.admin

data class AdminUser(
    val id: Int,
    val email: String,
    val displayName: String,
    val status: String,
    val registeredAt: String,
    val lastCheckAt: String?,
    val tariffId: Int?
)
