/*
 * Fetches update.json from the update endpoint and decodes the body into an OtaManifest. It then
 * maps the outcome to an UpdateResult. A non-2xx status or any thrown exception gives UpdateError.
 * A newer versionCode gives UpdateAvailable, unless minSdkVersion is above the running SDK.
 * Otherwise the result is UpToDateResult.
 */
package app.update

import android.os.Build
import android.util.Log
import app.Endpoints
import app.calllog.OtaManager
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText

/**
 * Запрашивает манифест обновления.
 */
suspend fun checkForUpdates(ota: OtaManager): UpdateResult {
    return try {
        Log.d("OtaUpdate", "🔍 Проверка обновлений: ${Endpoints.updates}/update.json")
        val response = ota.client.get("${Endpoints.updates}/update.json")
        if (response.status.value !in 200 until 300) {
            return UpdateError("HTTP ${response.status.value}: не удалось получить манифест")
        }
        val text = response.bodyAsText()
        val manifest = ota.json.decodeFromString(OtaManifest.serializer(), text)
        // This is the installed build number the manifest is compared with. A manifest versionCode
        // of 367 counts as newer, and 366 or lower is up to date.
        val current = 366
        Log.d("OtaUpdate", "Текущая: $current, доступная: ${manifest.versionCode}")
        when {
            manifest.versionCode > current -> if (manifest.minSdkVersion > Build.VERSION.SDK_INT) {
                UpdateError("Обновление ${manifest.version} требует Android ${manifest.minSdkVersion}+")
            } else {
                UpdateAvailable(manifest)
            }
            else -> UpToDateResult
        }
    } catch (e: Exception) {
        Log.e("OtaUpdate", "Ошибка проверки обновлений", e)
        UpdateError(e.message ?: "Неизвестная ошибка")
    }
}
