/*
 * Stand-in for the licence server, which can't be had here: a small HTTP server on this machine that
 * takes the JSON `{"method": ...}` requests the app posts. Every licence call (authByEmail,
 * checkActivation) answers HTTP 200 with an inactive licence: this stand-in never activates one.
 * Tariffs come from the in-memory `tariffs` list. The app reaches it through the `yasync.license.url`
 * setting (app.Endpoints.license), which start() points here.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress

class LicenseServerStub {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/app/license"
    val tariffs = mutableListOf<JSONObject>()
    val requests = mutableListOf<JSONObject>()

    fun start(): LicenseServerStub {
        server.createContext("/app/license") { ex -> ex.use { handle(it) } }
        server.start()
        System.setProperty("yasync.license.url", url)
        return this
    }

    fun stop() {
        server.stop(0)
        System.clearProperty("yasync.license.url")
    }

    private fun handle(ex: HttpExchange) {
        val request = JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8))
        synchronized(requests) { requests += request }
        when (request.optString("method")) {
            "authByEmail", "checkActivation" -> reply(ex, 200, JSONObject().put("active", false).put("tariffName", "")
                .put("features", JSONArray()).put("checkIntervalDays", 1).put("maxContacts", 0).put("syncIntervalMinutes", 0)
                .put("message", "Лицензия не активна").toString())
            "getActiveTariffs" -> reply(ex, 200, JSONArray(tariffs.filter { it.optBoolean("isActive", true) }).toString())
            else -> reply(ex, 404, JSONObject().put("className", "app.MethodNotFoundException").toString())
        }
    }

    private fun reply(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
