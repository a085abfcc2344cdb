package app.settings

import android.Manifest
import android.widget.Toast
import ru.zenlalia.yasync.settings.SettingsActivity

/** Сохраняет флаг и при включении запрашивает разрешения на запись звука и состояние телефона */
suspend fun enableVoice(activity: SettingsActivity, enabled: Boolean) {
    // The flag is saved before permissions are asked, so it stays on even if they are refused.
    activity.controller.setRecordingEnabled(enabled)
    if (enabled) {
        val permissions = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
        )
        // The toast shows at once, not after the permission result arrives.
        activity.requestPermissions(permissions, 1001)
        Toast.makeText(activity, "Включено. Убедитесь, что выданы разрешения.", Toast.LENGTH_LONG).show()
    }
}
