package app.metadata

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Metadata for a single contact
 */
@Serializable
@SerialName("example.yasync.mapper.MetadataMapper.ContactMetadata")
data class ContactMetadata(
    val sourceId: String,
    val displayName: String?,
    val lastUpdated: Long,
    val hash: String,
    val dataRows: List<SerializedDataRow>
)
