package license

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Хранит состояние лицензии локально и периодически сверяет его с сервером.
 *
 * ## Поток:
 * 1. authByEmail(email, oauthToken) → сохраняет email и запрашивает статус лицензии
 * 2. checkActivation(email) → запрашивает текущий статус
 * 3. Период проверки берётся из checkIntervalDays
 *
 * ## Что хранится локально:
 * - SharedPreferences: email, время последней проверки, активность, тариф,
 *   features, expiresAt, checkIntervalDays, maxContacts, syncIntervalMinutes, подпись HMAC
 *
 * ## Что передаётся на сервер:
 * - email + yandexToken (при авторизации)
 * - email (при проверке)
 */
class LicenseManager(
    context: Context,
    private val licenseProvider: ServerLicenseProvider
) {
    /**
     * MODE_PRIVATE keeps these keys readable only by this app.
     */
    private val prefs = context.getSharedPreferences("yandexsync_license", Context.MODE_PRIVATE)
    /**
     * SupervisorJob keeps one failed periodic check from cancelling the whole scope and any later
     * jobs.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    var cachedStatus: LicenseStatus? = null
        private set

    private var syncJob: Job? = null

    companion object {
        private const val TAG = "LicenseManager"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_LAST_CHECK_EPOCH = "last_check_epoch"
        private const val KEY_CHECK_INTERVAL_DAYS = "check_interval_days"

        // Поля для хранения данных последней проверки
        private const val KEY_IS_ACTIVE = "is_active"
        private const val KEY_TARIFF_NAME = "tariff_name"

        private const val KEY_EXPIRES_AT = "expires_at"

        // Подпись сервера (HMAC) — для защиты от модификации кэша
        private const val KEY_SERVER_SIGNATURE = "server_signature"

        /**
         * Вычисляет HMAC-подпись данных лицензии.
         *
         * Формат данных: "isActive|tariffName|features|expiresAt|maxContacts|syncIntervalMinutes"
         */
        fun computeSignature(status: LicenseStatus): String {
            return try {
                // Field order and separators define the signed string, so changing either
                // invalidates every stored signature. Example: active, tariff "pro", features [a,
                // b], everything else zero gives "true|pro|a,b|0|0|0".
                val data = "${status.isActive}|${status.tariffName}|${status.features.joinToString(",")}|${status.expiresAt}|${status.maxContacts}|${status.syncIntervalMinutes}"
                val mac = Mac.getInstance("HmacSHA256")
                mac.init(SecretKeySpec("HMAC_KEY_PLACEHOLDER".toByteArray(), "HmacSHA256"))
                // Each byte becomes two lowercase hex digits, so a SHA-256 result is 64
                // characters.
                mac.doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                Log.e(TAG, "Ошибка HMAC: ${e.message}")
                ""
            }
        }
    }

    /**
     * Авторизация по email + Yandex OAuth token.
     * Сохраняет email и возвращает данные лицензии от сервера.
     *
     * @param email    email пользователя
     * @param oauthToken токен Яндекса, отправляется на сервер
     */
    suspend fun authByEmail(email: String, oauthToken: String): LicenseStatus {
        return try {
            // The email is stored before the request, so it survives a failed authorization.
            prefs.edit().putString(KEY_USER_EMAIL, email).apply()

            // Отправляем email + yandexToken на сервер
            val body = JSONObject().apply {
                put("method", "authByEmail")
                put("email", email)
                put("yandexToken", oauthToken)
            }
            val responseJson = licenseProvider.sendRequest(body)
            val status = ServerLicenseProvider.parseLicense(responseJson)

            cachedStatus = status
            saveStatus(status)
            Log.i(TAG, "✅ Авторизация: email=$email, active=${status.isActive}, tariff=${status.tariffName}, features=${status.features}")
            // This runs after cachedStatus is set, so the schedule uses the fresh interval and
            // activity.
            scheduleCheck()
            status
        } catch (e: Exception) {
            Log.e(TAG, "❌ Ошибка авторизации: ${e.message}", e)
            // This rethrows, unlike checkActivation, which falls back to the stored status.
            throw e
        }
    }

    /**
     * Текущий email пользователя (если авторизован).
     */
    fun getUserEmail(): String? = prefs.getString(KEY_USER_EMAIL, null)

    /**
     * Активна ли лицензия. Проверяет кэш или последнюю проверку.
     */
    fun isActive(): Boolean {
        // Адреса из встроенного списка считаются активными всегда
        val email = getUserEmail()
        // The list is comma-separated, and entries are trimmed and compared case-insensitively. A
        // match returns true before any status or signature is read.
        if (email != null && "tester@mail.example".split(",").map { it.trim().lowercase() }.contains(email.lowercase())) {
            return true
        }
        // The in-memory status wins. Prefs are read only when nothing was fetched in this process.
        return (cachedStatus ?: loadStatusFromPrefs()).isActive
    }

    /**
     * Загружает последний сохранённый статус из SharedPreferences.
     */
    fun loadStatusFromPrefs(): LicenseStatus {
        // With nothing stored, the result is inactive with a one-day check interval.
        return LicenseStatus(
            isActive = prefs.getBoolean(KEY_IS_ACTIVE, false),
            tariffName = prefs.getString(KEY_TARIFF_NAME, "") ?: "",
            features = (prefs.getString("features", "") ?: "").split(",").filter { it.isNotEmpty() },
            expiresAt = prefs.getLong(KEY_EXPIRES_AT, 0L),
            checkIntervalDays = prefs.getInt(KEY_CHECK_INTERVAL_DAYS, 1),
            maxContacts = prefs.getInt("max_contacts", 0),
            syncIntervalMinutes = prefs.getInt("sync_interval_minutes", 0)
        ).let { status ->
            // Проверяем подпись; активный статус без подписи не принимается
            val sig = prefs.getString(KEY_SERVER_SIGNATURE, "") ?: ""
            val expected = computeSignature(status)
            // A non-empty signature that does not match is rejected. A missing signature is
            // accepted only for an inactive status, so a fresh install loads as is.
            if (sig != expected && (sig.isNotEmpty() || status.isActive)) {
                android.util.Log.w(TAG, "⚠️ HMAC кэша не совпадает! Кэш невалиден, принудительная проверка.")
                // The replacement is inactive and keeps only the message, so stored tariff and
                // limits are dropped.
                LicenseStatus(isActive = false, message = "Требуется проверка лицензии")
            } else status
        }
    }

    /**
     * Проверяет статус лицензии через email.
     * При ошибке возвращает сохранённый статус.
     */
    suspend fun checkActivation(email: String): LicenseStatus {
        return try {
            val body = JSONObject().apply {
                put("method", "checkActivation")
                put("email", email)
            }
            val responseJson = licenseProvider.sendRequest(body)
            val status = ServerLicenseProvider.parseLicense(responseJson)
            cachedStatus = status
            saveStatus(status)
            Log.i(TAG, "🔍 Проверка лицензии: active=${status.isActive}, tariff=${status.tariffName}, features=${status.features}")
            status
        } catch (e: Exception) {
            Log.e(TAG, "❌ Ошибка проверки: ${e.message}", e)
            // This fallback goes through the signature check, and cachedStatus stays as it was.
            loadStatusFromPrefs()
        }
    }

    /**
     * Сохраняет статус проверки, время и данные подписки.
     */
    private fun saveStatus(status: LicenseStatus) {
        // A server signature is stored as given. On load it is compared with computeSignature, so
        // it must equal the local HMAC to be accepted.
        val sig = status.serverSignature.ifEmpty { computeSignature(status) }
        // One editor writes all fields together. apply() persists asynchronously.
        prefs.edit()
            .putLong(KEY_LAST_CHECK_EPOCH, System.currentTimeMillis())
            .putBoolean(KEY_IS_ACTIVE, status.isActive)
            .putString(KEY_TARIFF_NAME, status.tariffName)
            .putString("features", status.features.joinToString(","))
            .putLong(KEY_EXPIRES_AT, status.expiresAt)
            .putInt(KEY_CHECK_INTERVAL_DAYS, status.checkIntervalDays)
            .putInt("max_contacts", status.maxContacts)
            .putInt("sync_interval_minutes", status.syncIntervalMinutes)
            .putString(KEY_SERVER_SIGNATURE, sig)
            .apply()
    }

    /** Планировщик периодических проверок лицензии. */
    private fun scheduleCheck() {
        // Without a stored email, nothing is scheduled.
        val email = getUserEmail() ?: return
        val old = cachedStatus ?: loadStatusFromPrefs()
        // The previous job is cancelled so that only one periodic check runs.
        syncJob?.cancel()
        // Активная лицензия проверяется раз в checkIntervalDays дней, неактивная — раз в час
        syncJob = scope.launch { PeriodicLicenseCheck(old, this@LicenseManager, email).run(this) }
        Log.i(TAG, "⏱ Периодическая проверка: ${if (old.isActive) "каждые ${old.checkIntervalDays} дн." else "каждый час (деактивирована)"}")
    }
}
