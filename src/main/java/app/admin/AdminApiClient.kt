/*
 * Sends each admin command as one JSON POST to Endpoints.admin and returns the raw response text,
 * or throws on a non-2xx status or on a network failure. The three helpers build their params and
 * pass them to callAdminApi. archiveTariff and unblockUser count only a trimmed body of exactly
 * "true" as success, while blockUser ignores the body.
 */
package app.admin

import android.content.Context
import android.util.Log
import app.Endpoints
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class AdminApiClient(private val context: Context) {

    @Throws(Exception::class)
    fun callAdminApi(method: String, params: JSONObject): String {
        // Build JSON body
        val body = JSONObject()
        body.put("method", method)
        
        // Add all params
        val keys = params.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Params are copied after "method", so a params key named "method" would replace the
            // method name, because put overwrites an existing key.
            body.put(key, params.get(key))
        }
        
        val url = URL(Endpoints.admin)
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.setRequestMethod("POST")
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Both limits are in milliseconds, so connecting and each read may take up to 15
            // seconds before a timeout exception escapes.
            conn.setConnectTimeout(15000)
            conn.setReadTimeout(15000)
            conn.setDoOutput(true)
            
            // use closes the writer and the request stream, so the whole body is sent before
            // getResponseCode below waits for the reply.
            OutputStreamWriter(conn.getOutputStream(), "UTF-8").use { out ->
                val bodyString = body.toString()
                out.write(bodyString)
                out.flush()
            }
            
            val responseCode = conn.getResponseCode()
            // Any status outside 200..299 throws AdminException carrying the status and error
            // text.
            if (responseCode < 200 || responseCode >= 300) {
                // If the error stream is null or cannot be read, the catch gives an empty string,
                // so the thrown message still carries the status code.
                val errorBody = try {
                    BufferedReader(InputStreamReader(conn.getErrorStream())).use { it.readText() }
                } catch (e: Exception) {
                    ""
                }
                Log.w("AdminApiClient", "HTTP $responseCode: $errorBody")
                throw AdminException("HTTP $responseCode: $errorBody")
            }
            
            // A 2xx reply is read in full as one string, with no JSON parsing at this level.
            return BufferedReader(InputStreamReader(conn.getInputStream())).use { it.readText() }
        } finally {
            // Runs after both a return and a throw, so every call releases its connection.
            conn.disconnect()
        }
    }

    /** Takes a tariff out of sale; true when the server confirms. */
    fun archiveTariff(id: Int): Boolean =
        callAdminApi("adminArchiveTariff", JSONObject().put("tariffId", id)).trim() == "true"

    /**
     * Has no return value, so callers learn of failure only through the exception callAdminApi
     * throws.
     */
    fun blockUser(email: String, reason: String) {
        callAdminApi("adminBlockUser", JSONObject().put("email", email).put("reason", reason))
    }

    fun unblockUser(email: String): Boolean {
        val params = JSONObject().apply {
            put("email", email)
        }
        val response = callAdminApi("adminUnblockUser", params)
        // For example, a body of " true\n" gives true, while "false" or a JSON object gives false.
        return response.trim() == "true"
    }

}
