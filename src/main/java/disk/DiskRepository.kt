/*
 * Wraps a remote disk REST API behind CloudProvider, sending every request through one shared Ktor
 * client and putting an OAuth header built from the token store on each API call. Each operation
 * catches every exception and turns it into CloudResult.Error with code 0, while a non-success
 * HTTP status becomes an Error carrying that status. Upload and download take two steps: a GET on
 * a resources endpoint returns JSON with an href, and the bytes are then sent to or fetched from
 * that href. Listing parses the response by hand with the same Json instance and maps each item
 * through parseResource into FileInfo.
 */
package disk

import android.util.Log
import app.Endpoints
import app.auth.SecureTokenStore
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Keeps no token of its own: getToken reads the store on every request, so a changed token takes
 * effect on the next call.
 */
class DiskRepository(private val tokenStorage: SecureTokenStore) : CloudProvider {
    /**
     * Shared by the ContentNegotiation plugin and the manual parseToJsonElement calls below;
     * ignoreUnknownKeys only affects typed decoding, not parseToJsonElement.
     */
    private val cache = Json { ignoreUnknownKeys = true }
    private val httpClient: HttpClient = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(cache)
        }
    }

    /**
     * Every caller invokes this inside its try block, so a missing token ends up as
     * CloudResult.Error(0, message) instead of escaping to the caller.
     */
    fun getToken(): String {
        return tokenStorage.getAccessToken() ?: throw IllegalStateException("OAuth-токен недоступен")
    }

    override suspend fun listFiles(path: String): CloudResult<List<FileInfo>> {
        return try {
            val response = httpClient.get("${Endpoints.disk}/v1/disk/resources") {
                header(HttpHeaders.Authorization, "OAuth ${getToken()}")
                parameter("path", path)
                // Restricts the returned items to the six properties that parseResource reads; a
                // limit of 10000 is requested in one call and no further pages are fetched.
                parameter("fields", "_embedded.items.name,_embedded.items.path,_embedded.items.type,_embedded.items.size,_embedded.items.modified,_embedded.items.md5")
                parameter("limit", "10000")
            }

            if (response.status.isSuccess()) {
                val json = cache.parseToJsonElement(response.bodyAsText())
                val embedded = json.jsonObject["_embedded"]
                // A missing _embedded object or items array gives Success with an empty list, not
                // an error.
                val items = embedded?.jsonObject?.get("items")?.jsonArray ?: JsonArray(emptyList())
                CloudResult.Success(items.map { parseResource(it.jsonObject) })
            } else {
                CloudResult.Error(response.status.value, response.bodyAsText())
            }
        } catch (e: Exception) {
            // Code 0 marks failures that have no HTTP status: network exceptions, a missing token,
            // or a body whose root is not a JSON object, where jsonObject throws.
            CloudResult.Error(0, e.message ?: "Неизвестная ошибка")
        }
    }

    override suspend fun uploadFile(path: String, data: ByteArray, overwrite: Boolean): CloudResult<Unit> {
        return try {
            val urlResponse = httpClient.get("${Endpoints.disk}/v1/disk/resources/upload") {
                header(HttpHeaders.Authorization, "OAuth ${getToken()}")
                parameter("path", path)
                // Passed as the string "true" or "false" via Boolean.toString.
                parameter("overwrite", overwrite.toString())
            }

            if (!urlResponse.status.isSuccess()) {
                val body = urlResponse.bodyAsText()
                Log.e("YandexDisk", "Upload URL error: ${urlResponse.status} — $body")
                return CloudResult.Error(urlResponse.status.value, "Не удалось получить URL для загрузки: $body")
            }

            // A successful response that lacks href returns a status of 500 produced locally
            // rather than one sent by the server.
            val href = cache.parseToJsonElement(urlResponse.bodyAsText())
                .jsonObject["href"]?.jsonPrimitive?.content
                ?: return CloudResult.Error(500, "href отсутствует в ответе")

            // This PUT goes to the returned href as is, with no Authorization header, sending the
            // whole array as an octet stream.
            val response = httpClient.put(href) {
                contentType(ContentType.Application.OctetStream)
                setBody(data)
            }

            if (response.status.isSuccess() || response.status.value == 201) {
                Log.d("YandexDisk", "✅ Файл загружен: $path (${data.size} bytes)")
                CloudResult.Success(Unit)
            } else {
                CloudResult.Error(response.status.value, "Ошибка загрузки файла: ${response.status}")
            }
        } catch (e: Exception) {
            Log.e("YandexDisk", "Upload error: $path", e)
            CloudResult.Error(0, e.message ?: "Неизвестная ошибка")
        }
    }

    override suspend fun downloadFile(path: String): CloudResult<ByteArray> {
        return try {
            val urlResponse = httpClient.get("${Endpoints.disk}/v1/disk/resources/download") {
                header(HttpHeaders.Authorization, "OAuth ${getToken()}")
                parameter("path", path)
            }

            if (!urlResponse.status.isSuccess()) {
                val body = urlResponse.bodyAsText()
                Log.e("YandexDisk", "Download URL error: ${urlResponse.status} — $body")
                return CloudResult.Error(urlResponse.status.value, body)
            }

            // Same href extraction as in uploadFile; the download link is then requested with a
            // plain GET and no Authorization header.
            val href = cache.parseToJsonElement(urlResponse.bodyAsText())
                .jsonObject["href"]?.jsonPrimitive?.content
                ?: return CloudResult.Error(500, "href отсутствует в ответе")

            val response = httpClient.get(href)

            if (response.status.isSuccess()) {
                // Reads the full response body into memory as one array, so memory use grows with
                // file size.
                val bytes = response.body<ByteArray>()
                Log.d("YandexDisk", "✅ Файл скачан: $path (${bytes.size} bytes)")
                CloudResult.Success(bytes)
            } else {
                CloudResult.Error(response.status.value, "Ошибка скачивания: ${response.status}")
            }
        } catch (e: Exception) {
            Log.e("YandexDisk", "Download error: $path", e)
            CloudResult.Error(0, e.message ?: "Неизвестная ошибка")
        }
    }

    override suspend fun deleteResource(path: String): CloudResult<Unit> {
        return try {
            val response = httpClient.delete("${Endpoints.disk}/v1/disk/resources") {
                header(HttpHeaders.Authorization, "OAuth ${getToken()}")
                parameter("path", path)
                // Sends permanently=false, so the server's non-permanent deletion mode is
                // requested.
                parameter("permanently", "false")
            }

            if (response.status.isSuccess() || response.status.value == 204) {
                Log.d("YandexDisk", "✅ Файл удалён: $path")
                CloudResult.Success(Unit)
            } else {
                CloudResult.Error(response.status.value, response.bodyAsText())
            }
        } catch (e: Exception) {
            CloudResult.Error(0, e.message ?: "Неизвестная ошибка")
        }
    }

    override suspend fun createFolder(path: String): CloudResult<Unit> {
        return try {
            // A PUT with only a path and no body is the folder-creation request.
            val response = httpClient.put("${Endpoints.disk}/v1/disk/resources") {
                header(HttpHeaders.Authorization, "OAuth ${getToken()}")
                parameter("path", path)
            }

            // 409 means the folder already exists
            if (response.status.isSuccess() || response.status.value == 201 || response.status.value == 409) {
                CloudResult.Success(Unit)
            } else {
                CloudResult.Error(response.status.value, response.bodyAsText())
            }
        } catch (e: Exception) {
            CloudResult.Error(0, e.message ?: "Неизвестная ошибка")
        }
    }

    companion object {
        /**
         * Missing fields fall back to defaults, so an empty object gives FileInfo("", "", 0, "",
         * null, false); a non-numeric size also becomes 0 through longOrNull. The md5 value is
         * passed as the etag argument and stays null when absent, and only the type string "dir"
         * marks a folder.
         */
        private fun parseResource(obj: JsonObject): FileInfo {
            val path = obj["path"]?.jsonPrimitive?.content ?: ""
            val name = obj["name"]?.jsonPrimitive?.content ?: ""
            val size = obj["size"]?.jsonPrimitive?.longOrNull ?: 0L
            val modified = obj["modified"]?.jsonPrimitive?.content ?: ""
            val etag = obj["md5"]?.jsonPrimitive?.content
            val isFolder = obj["type"]?.jsonPrimitive?.content == "dir"

            return FileInfo(path, name, size, modified, etag, isFolder)
        }
    }
}
