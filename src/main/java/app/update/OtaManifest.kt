package app.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Манифест обновления.
 *
 * Поля [releaseNotes], [sha256], [minSdkVersion], [publishedAt], [mandatory] могут отсутствовать
 * в JSON — для них заданы значения по умолчанию.
 */
@Serializable
@SerialName("ru.zenlalia.yasync.ota.OtaManifest")
data class OtaManifest(
    val version: String,
    val versionCode: Int,        // сравнивается с versionCode установленного приложения
    val apkUrl: String,
    val releaseNotes: String = "",
    val sha256: String = "",
    val minSdkVersion: Int = 26,
    val publishedAt: String = "",
    val mandatory: Boolean = false,
)
