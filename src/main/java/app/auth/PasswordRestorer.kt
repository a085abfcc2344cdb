/*
 * Authenticates the given login and password by calling the license manager's email authorization
 * once.
 */
package app.auth

import license.LicenseManager

class PasswordRestorer(
    private val repository: LicenseManager,
    private val login: String,
    private val password: String,
) {
    suspend fun restore() = repository.authByEmail(login, password)
}
