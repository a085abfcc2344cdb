package app.calllog

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.serialization.json.Json

/** The HTTP client and JSON reader of the update check. */
class OtaManager(
    val client: HttpClient = HttpClient(OkHttp),
    val json: Json = Json { ignoreUnknownKeys = true },
)
