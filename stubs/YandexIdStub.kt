/*
 * Plain stand-in for Yandex's sign-in service (Yandex OAuth and Yandex ID user info), which is not
 * rebuilt here. POST /token answers a token for any authorization code except "bad" (a 400
 * invalid_grant); GET /info answers the user's e-mail for a token it gave out. It lets the app's own
 * sign-in code run: start() points the `yasync.oauth.url` and `yasync.login.url` settings here.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class YandexIdStub(private val email: String) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"
    private val tokens = mutableSetOf<String>()

    fun start(): YandexIdStub {
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.start()
        System.setProperty("yasync.oauth.url", url)
        System.setProperty("yasync.login.url", url)
        return this
    }

    fun stop() {
        server.stop(0)
        System.clearProperty("yasync.oauth.url")
        System.clearProperty("yasync.login.url")
    }

    private fun handle(ex: HttpExchange) {
        when (ex.requestURI.path) {
            "/token" -> {
                val form = ex.requestBody.readBytes().toString(Charsets.UTF_8).split('&').filter { '=' in it }
                    .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                val code = form["code"]
                // Only the code is checked here: client_id and client_secret are ignored, while
                // Yandex OAuth rejects a request without valid client credentials.
                if (form["grant_type"] != "authorization_code" || code == null || code == "bad") {
                    return reply(ex, 400, """{"error":"invalid_grant","error_description":"Code has expired"}""")
                }
                val token = "token-$code"
                synchronized(tokens) { tokens += token }
                reply(ex, 200, """{"token_type":"bearer","access_token":"$token","expires_in":31536000,"refresh_token":"refresh-$code"}""")
            }
            "/info" -> {
                val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("OAuth ")
                if (token == null || synchronized(tokens) { token !in tokens }) return reply(ex, 401, "")
                reply(ex, 200, """{"id":"1","login":"${email.substringBefore('@')}","default_email":"$email","emails":["$email"]}""")
            }
            else -> reply(ex, 404, "")
        }
    }

    private fun reply(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }
}
