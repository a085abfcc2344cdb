/*
 * Sends one GET request for the user info in JSON format, authorized with the OAuth token. It
 * returns the raw response without checking its status.
 */
package app.auth

import app.Endpoints
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

class UserInfoFetcher(
    private val client: HttpClient,
    private val oauthToken: String,
) {
    suspend fun fetch(): HttpResponse {
        val requestBuilder = HttpRequestBuilder()
        requestBuilder.url("${Endpoints.login}/info?format=json")
        // The header value is the word OAuth, a space, then the token.
        requestBuilder.header("Authorization", "OAuth " + oauthToken)
        requestBuilder.method = HttpMethod.Get
        return HttpStatement(requestBuilder, client).execute()
    }
}
