/*
 * Stand-in for the licence, payment and admin server, which can't be had here: a small HTTP server on
 * this machine that takes the JSON `{"method": ...}` requests the app posts. Every licence call
 * (authByEmail, checkActivation) answers HTTP 200 with an inactive licence: this stand-in never
 * activates one. Tariffs, users and payment requests are kept in memory: the admin methods read and
 * change them, and the statistics are counted from the users. A payment is stored as a payment
 * request of the user with that e-mail, gets a local confirmation URL and stays "pending" (unpaid)
 * unless a test sets that request's status itself. Unknown ids are answered as unknown methods. The app reaches it
 * through the `yasync.license.url` and `yasync.admin.url` settings (app.Endpoints), which start()
 * points here.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.time.DayOfWeek
import java.time.LocalDate

class LicenseServerStub {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/app/license"
    val tariffs = mutableListOf<JSONObject>()
    val users = mutableListOf<JSONObject>()
    val paymentRequests = mutableListOf<JSONObject>()
    val requests = mutableListOf<JSONObject>()

    fun start(): LicenseServerStub {
        server.createContext("/app/license") { ex -> ex.use { handle(it) } }
        server.start()
        System.setProperty("yasync.license.url", url)
        System.setProperty("yasync.admin.url", url)
        return this
    }

    fun stop() {
        server.stop(0)
        System.clearProperty("yasync.license.url")
        System.clearProperty("yasync.admin.url")
    }

    private fun handle(ex: HttpExchange) {
        val request = JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8))
        synchronized(requests) { requests += request }
        val answer: Any = synchronized(this) { try { answer(request) } catch (e: NoSuchElementException) { null } } ?: return reply(ex, 404, JSONObject().put("className", "app.MethodNotFoundException").toString())
        reply(ex, 200, answer.toString())
    }

    private fun answer(request: JSONObject): Any? = when (request.optString("method")) {
        "authByEmail", "checkActivation" -> JSONObject().put("active", false).put("tariffName", "")
            .put("features", JSONArray()).put("checkIntervalDays", 1).put("maxContacts", 0).put("syncIntervalMinutes", 0)
            .put("message", "Лицензия не активна")
        "getActiveTariffs" -> JSONArray(tariffs.filter { it.optBoolean("isActive", true) })
        "adminCreateTariff" -> JSONObject(request.toString()).apply {
            remove("method")
            put("id", (tariffs.maxOfOrNull { it.getInt("id") } ?: 0) + 1)
            put("isActive", true)
            tariffs += this
        }
        "adminUpdateTariff" -> tariff(request).apply {
            request.keys().forEach { key -> if (key != "method" && key != "tariffId") put(key, request.get(key)) }
        }
        "adminArchiveTariff" -> tariff(request).let { tariff -> tariff.optBoolean("isActive", true).also { tariff.put("isActive", false) } }
        "adminGetStats" -> JSONObject().put("totalUsers", users.size).put("activeUsers", users.count { it.getString("status") == "active" })
            .put("trialUsers", users.count { it.getString("status") == "trial" }).put("blockedUsers", users.count { it.getString("status") == "blocked" })
            .put("freeUsers", users.count { it.getString("status") == "free" })
            .put("installsByWeek", JSONArray(users.groupBy { LocalDate.parse(it.getString("registeredAt").take(10)).with(DayOfWeek.MONDAY).toString() }.toSortedMap().map { (week, list) -> JSONObject().put("weekStart", week).put("count", list.size) }))
        "adminGetUsers" -> JSONArray(users.filter { request.optString("filter") in listOf("all", it.getString("status")) })
        "adminBlockUser" -> user(request).put("status", "blocked").let { true }
        "adminUnblockUser" -> user(request).put("status", "active").let { true }
        "adminGetPaymentRequests" -> JSONArray(paymentRequests.filter { it.getString("status") == "pending" })
        "adminApprovePayment" -> paymentRequest(request.getInt("requestId")).put("status", "approved")
            .also { req -> users.first { it.getInt("id") == req.getInt("userId") }.put("status", "active").put("tariffId", req.getInt("tariffId")) }.let { true }
        "adminRejectPayment" -> paymentRequest(request.getInt("requestId")).put("status", "rejected").put("comment", request.optString("comment")).let { true }
        "createYookassaPayment" -> tariff(request).let { tariff ->
            val id = 100 + paymentRequests.size
            paymentRequests += JSONObject().put("id", id).put("userId", runCatching { user(request).getInt("id") }.getOrDefault(0))
                .put("email", request.getString("email")).put("tariffId", tariff.getInt("id")).put("tariffName", tariff.getString("name")).put("status", "pending")
                .put("amountKopecks", tariff.getInt("priceKopecks")).put("createdAt", LocalDate.now().toString())
            JSONObject().put("paymentRequestId", id).put("confirmationUrl", "${url.substringBefore("/app/")}/pay/$id").put("status", "pending")
        }
        "checkPaymentStatus" -> paymentRequest(request.getInt("paymentRequestId")).getString("status").let { status ->
            JSONObject().put("status", status).put("licenseActivated", false).put("message", if (status == "succeeded") "Оплата получена" else "Ожидание оплаты")
        }
        else -> null
    }

    private fun user(request: JSONObject) = users.first { it.getString("email") == request.optString("email") }

    private fun paymentRequest(id: Int) = paymentRequests.first { it.getInt("id") == id }

    private fun tariff(request: JSONObject) = tariffs.first { it.getInt("id") == request.getInt("tariffId") }

    private fun reply(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
