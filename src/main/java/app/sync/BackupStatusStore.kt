package app.sync

import android.content.Context
import android.content.SharedPreferences

/** The state of the last backup run ("running", "done", "error"), which the settings screen polls. */
class BackupStatusStore(private val context: Context) {
    fun preferences(): SharedPreferences = context.getSharedPreferences("backup_status", Context.MODE_PRIVATE)

    /** The state as the settings screen shows it. */
    fun statusText(): String {
        // A missing message reads as empty, so "done" and "error" then show only their icon.
        val message = preferences().getString("message", "") ?: ""
        // Any unknown or absent status, including the "never" default, shows as never run.
        return when (preferences().getString("status", "never")) {
            "running" -> "⏳ Выполняется..."
            "done" -> "✅ $message"
            "error" -> "❌ $message"
            else -> "Ещё не запускалось"
        }
    }

    fun setDone(count: Int) = finish("done", "Сохранено контактов: $count")

    fun setError(message: String) = finish("error", message)

    private fun finish(status: String, message: String) {
        // Status, time and message go in one apply, so a status is never read with the previous
        // run's message.
        preferences().edit().putString("status", status)
            .putLong("timestamp", System.currentTimeMillis()).putString("message", message).apply()
    }
}
