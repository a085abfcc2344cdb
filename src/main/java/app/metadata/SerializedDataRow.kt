package app.metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized representation of NamedEntry
 */
@Serializable
@SerialName("example.yasync.mapper.MetadataMapper.SerializedDataRow")
data class SerializedDataRow(
    val mimeType: String,
    val values: Map<String, String>, // Only effective string values
    val isPrimary: Boolean = false,
    val isSuperPrimary: Boolean = false
)
