package app.auth

import android.content.Context
import android.content.SharedPreferences

/**
 * Yandex OAuth tokens and the app password, kept in the app's private preferences file.
 */
class SecureTokenStore(context: Context) {
    val preferences: SharedPreferences =
        context.getSharedPreferences("secure_tokens", Context.MODE_PRIVATE)

    val prefs: SharedPreferences get() = preferences

    /**
     * JvmName keeps this getter from clashing with getAppPassword(), which has the same JVM
     * signature.
     */
    val appPassword: String?
        @JvmName("appPassword") get() = getAppPassword()

    fun getAccessToken(): String? = preferences.getString("access_token", null)

    fun getAppPassword(): String? = preferences.getString("app_password", null)

    fun saveAppPassword(password: String) {
        preferences.edit().putString("app_password", password).apply()
    }

    /**
     * Removes only the app password; the access token stays.
     */
    fun deleteCredentials() {
        preferences.edit().remove("app_password").apply()
    }
}
