/*
 * Exchanges an OAuth authorization code for tokens and saves them in the activity's token
 * preferences. It then fetches the user's email, stores the account, and runs the license check
 * when an email is known. If no app password is stored locally, it tries to load one from disk
 * storage, and a failure there is only logged. Any other exception is shown through the activity's
 * error display, and the activity is not finished.
 */
package app.auth

import android.util.Log
import android.widget.Toast
import disk.DiskFileManager
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.java.KoinJavaComponent
import ru.zenlalia.yasync.auth.YandexOAuthActivity

class TokenExchangeJob(
    private val activity: YandexOAuthActivity,
    private val code: String,
) {
    suspend fun run() {
        // One client is created per run and is used by both the code exchange and the email
        // lookup, so it must stay open until both finish.
        val client = HttpClient(OkHttp)
        try {
            val tokenExchange = TokenExchangeCoroutine(client, code)
            val response = withContext(Dispatchers.IO) { tokenExchange(this) }

            val body = parseTokenResponse(response)

            val store = activity.tokenStore
            val storeEditor = store.preferences.edit()
            storeEditor.putString("access_token", body.accessToken)
            // When the response has no refresh_token, nothing is written, so an earlier stored
            // refresh token stays as it was.
            if (body.refreshToken != null) storeEditor.putString("refresh_token", body.refreshToken)
            // expiresInMs is 0 when expires_in was missing or not numeric, and then no expiry is
            // written. For example, expires_in of 3600 stores the current time plus 3,600,000 ms.
            if (body.expiresInMs > 0) {
                storeEditor.putLong("token_expiry", System.currentTimeMillis() + body.expiresInMs)
            }
            storeEditor.apply()

            val email = activity.fetchUserEmail(client, body.accessToken)
            activity.storeAccount(body.accessToken, email)
            // The license check runs only when an email was obtained; the account is stored either
            // way.
            if (email != null) activity.checkLicense(email, body.accessToken)

            // No app password stored locally: try to restore it from the disk backup
            if (store.appPassword == null) {
                // This inner try keeps a disk-load failure away from the outer catch, so the
                // authorization still ends as a success.
                try {
                    val diskStore = KoinJavaComponent.inject<DiskFileManager>(DiskFileManager::class.java)
                    val loadStoreCoroutine = LoadStoreCoroutine(diskStore)
                    val password = withContext(Dispatchers.IO) { loadStoreCoroutine(this) }
                    if (password != null) {
                        val storePasswordEditor = store.preferences.edit()
                        storePasswordEditor.putString("app_password", password)
                        storePasswordEditor.apply()
                        Log.d("YandexOAuth", "📥 Пароль DrateRix восстановлен с Яндекс Диска")
                    }
                } catch (e: Exception) {
                    Log.w("YandexOAuth", "⚠️ Не удалось загрузить пароль с Диска: ${e.message}")
                }
            }

            Log.d("YandexOAuth", "✅ Авторизация успешна! email=$email")
            Toast.makeText(activity, "Авторизация успешна!", Toast.LENGTH_SHORT).show()
            // The activity is finished only on this success path.
            activity.finish()
        } catch (e: Exception) {
            Log.e("YandexOAuth", "Ошибка обмена кода на токен", e)
            val errorLog = "Ошибка авторизации: ${e.message}"
            activity.showError(errorLog)
        } finally {
            // The client is closed on success and on failure alike.
            client.close()
        }
    }

    /**
     * Reads the body as text, and a non-success status throws with the status code and body.
     * Otherwise the JSON must contain access_token or this throws. refresh_token is optional, and
     * expires_in is converted from seconds to milliseconds.
     */
    private suspend fun parseTokenResponse(response: HttpResponse): TokenResult {
        val tStringTypeInfo = typeInfo<String>()
        val status = response.status
        if (!status.isSuccess()) {
            val bodyNullable = response.call.bodyNullable(tStringTypeInfo) as String
            throw Exception("HTTP ${status.value}: $bodyNullable")
        }
        val responseBody = response.call.bodyNullable(tStringTypeInfo) as String
        val json = Json.parseToJsonElement(responseBody).jsonObject
        val accessToken =
            json["access_token"]?.let { it.jsonPrimitive.content } ?: throw Exception("access_token отсутствует в ответе")

        val refreshToken = json["refresh_token"]?.let { it.jsonPrimitive.content }

        // If expires_in is absent or not numeric, this gives 0 rather than throwing.
        val expiresInSeconds = json["expires_in"]?.let { it.jsonPrimitive.content }?.let { it.toLongOrNull() } ?: 0L

        return TokenResult(accessToken, refreshToken, expiresInSeconds * 1000)
    }

    private class TokenResult(
        val accessToken: String,
        val refreshToken: String?,
        val expiresInMs: Long,
    )
}
