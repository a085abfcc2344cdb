package app.auth

import app.Endpoints
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.http.parameters
import kotlinx.coroutines.CoroutineScope
import ru.zenlalia.yasync.auth.YandexOAuthActivity

/** Exchanges the authorization code from the sign-in redirect for tokens at Yandex OAuth. */
class TokenExchangeCoroutine(private val client: HttpClient, private val code: String) {
    /**
     * Sent as a form-encoded POST; the response comes back unread, and parsing the tokens is left
     * to the caller.
     */
    suspend operator fun invoke(scope: CoroutineScope): HttpResponse =
        client.submitForm("${Endpoints.oauth}/token", parameters {
            append("grant_type", "authorization_code")
            append("code", code)
            append("client_id", YandexOAuthActivity.CLIENT_ID)
        })
}
