/*
 * Client for the licensing server. Every call POSTs a JSON body with a "method" field to
 * Endpoints.license and gets back the raw response text. The poller in this document also calls
 * sendRequest directly. fetchTariffs turns a JSON array reply into Tariff objects, and
 * parseLicense turns a license reply object into LicenseStatus. A non-2xx status is raised as
 * EmailNotFoundException, carrying either the server's reason or "HTTP code: body". The I/O is
 * blocking, and Android forbids network calls on the main thread, so callers have to run these
 * methods in the background.
 */
package license

import android.util.Log
import app.Endpoints
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Клиент сервера лицензирования.
 */
class ServerLicenseProvider {

    /**
     * Получить список активных тарифов с сервера.
     */
    fun fetchTariffs(): ArrayList<Tariff> {
        val body = JSONObject()
        body.put("method", "getActiveTariffs")
        val response = sendRequest(body)
        // Only the first 200 characters of the raw response are logged.
        Log.d("ServerLicenseProvider", "📋 Raw tariffs response: ${response.take(200)}")
        // The reply must be a top-level JSON array; an object or an error text throws
        // JSONException to the caller.
        val jsonArray = JSONArray(response)
        val result = ArrayList<Tariff>()
        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray.getJSONObject(i)
            // id and name are required and throw if missing. The other fields default, for example
            // periodDays to 30 and isActive to true. The discount and grace fields become null
            // when the key is absent or holds JSON null, because isNull is true in both cases.
            result.add(
                Tariff(
                    id = obj.getInt("id"),
                    name = obj.getString("name"),
                    description = obj.optString("description", ""),
                    priceKopecks = obj.optInt("priceKopecks", 0),
                    isSubscription = obj.optBoolean("isSubscription", false),
                    periodDays = obj.optInt("periodDays", 30),
                    features = obj.optString("features", ""),
                    maxContacts = obj.optInt("maxContacts", 0),
                    syncIntervalMinutes = obj.optInt("syncIntervalMinutes", 0),
                    isActive = obj.optBoolean("isActive", true),
                    discountPriceKopecks = if (obj.isNull("discountPriceKopecks")) null else obj.optInt("discountPriceKopecks"),
                    discountMonths = if (obj.isNull("discountMonths")) null else obj.optInt("discountMonths"),
                    gracePeriodDays = if (obj.isNull("gracePeriodDays")) null else obj.optInt("gracePeriodDays"),
                )
            )
        }
        Log.i("ServerLicenseProvider", "📋 Загружено ${result.size} подписок")
        return result
    }

    /**
     * Универсальный метод отправки запроса к серверу лицензирования.
     * @return тело ответа
     */
    fun sendRequest(requestJson: JSONObject): String {
        // Each call opens a new connection, and the finally block below releases it.
        val url = URL(Endpoints.license)

        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Both values are in milliseconds: 10 seconds to connect and 15 seconds for each
            // blocking read.
            connection.connectTimeout = CONNECT_TIMEOUT
            connection.readTimeout = READ_TIMEOUT
            connection.doOutput = true

            // Отправляем тело запроса
            val writer = OutputStreamWriter(connection.outputStream, "UTF-8")
            // use closes the writer and the output stream, so the whole body is sent before
            // responseCode is read.
            writer.use {
                writer.write(requestJson.toString())
                writer.flush()
            }

            // This blocks until the server's status line arrives or the read timeout expires.
            val code = connection.responseCode

            if (code in 200..299) {
                // Читаем тело ответа
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                val response = reader.use { it.readText() }
                return response
            } else {
                // Сервер вернул ошибку
                val errorBody = try {
                    // errorStream can be null, for example when the server sends no body. The
                    // reader constructor then throws, and the catch turns errorBody into "".
                    val errorReader = BufferedReader(InputStreamReader(connection.errorStream))
                    val body = errorReader.use { it.readText() }
                    body
                } catch (_: Exception) {
                    ""
                }

                Log.w("ServerLicenseProvider", "HTTP $code: $errorBody")


                // Пытаемся извлечь причину ошибки из JSON-ответа
                if (errorBody.isNotEmpty()) {
                    try {
                        // Example: {"className":"a.b.PaymentError","data":{}} has no data.reason,
                        // so the exception message becomes "PaymentError".
                        val errorJson = JSONObject(errorBody)

                        val className = errorJson.optString("className", "")
                        val data = errorJson.optJSONObject("data")
                        var reason = data?.optString("reason", "") ?: ""
                        // When data.reason is absent, the simple name of className is the message.
                        if (reason.isEmpty()) reason = className.substringAfterLast(".")


                        throw EmailNotFoundException(reason)
                    }catch (e: EmailNotFoundException){
                        throw e
                    }
                    catch (_: Exception) { /* не JSON — игнорируем */ }
                }
                // This runs when the error body is empty or not JSON. For example, a 502 reply
                // with an HTML page gives "HTTP 502: <html…".
                throw EmailNotFoundException("HTTP $code: $errorBody")
            }
        } finally {
            // This runs on every path, including the return of the body and each thrown exception.
            connection.disconnect()
        }
    }

    companion object {

        private const val CONNECT_TIMEOUT = 10_000
        private const val READ_TIMEOUT = 15_000

        /**
         * Парсить JSON-ответ сервера в LicenseStatus.
         */
        internal fun parseLicense(response: String): LicenseStatus {
            // A reply that is not a JSON object throws JSONException. Every field below is
            // optional and has a default.
            val json = JSONObject(response)

            // Парсим features из JSON-массива
            val features = mutableListOf<String>()
            val featuresArray = json.optJSONArray("features")
            if (featuresArray != null) {
                for (i in 0 until featuresArray.length()) {
                    features.add(featuresArray.getString(i))
                }
            }

            // Парсим expiresAt (ISO 8601 → epoch millis)
            var expiresAtMillis = 0L
            val expiresAtStr = json.optString("expiresAt", "")
            if (expiresAtStr.isNotEmpty()) {
                try {
                    // The pattern has no time zone, so the time is read in the device's default
                    // zone. parse(String) reads only the start of the text, so trailing fractional
                    // seconds or a zone suffix are ignored.
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

                    val date = sdf.parse(expiresAtStr)
                    // A date that cannot be parsed leaves expiresAt at 0, which is also the value
                    // when the field is absent.
                    if (date != null) expiresAtMillis = date.time
                } catch (_: Exception) {
                }
            }

            // checkIntervalDays defaults to 1, and the signature is copied as-is without being
            // checked here.
            return LicenseStatus(
                isActive = json.optBoolean("active", false),
                tariffName = json.optString("tariffName", ""),
                features = features,
                expiresAt = expiresAtMillis,
                checkIntervalDays = json.optInt("checkIntervalDays", 1),
                maxContacts = json.optInt("maxContacts", 0),
                syncIntervalMinutes = json.optInt("syncIntervalMinutes", 0),
                message = json.optString("message", ""),
                serverSignature = json.optString("signature", ""),
            )
        }
    }
}
