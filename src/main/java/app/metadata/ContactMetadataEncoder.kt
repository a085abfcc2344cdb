/*
 * Turns a contact record into a JSON metadata string, and rebuilds entry rows from decoded
 * metadata. mergeVCardRows combines rows read from a vCard with rows from toRows. It uses the
 * field registry to decide which MIME types come from the vCard and which come from metadata.
 */
package app.metadata

import android.provider.ContactsContract.CommonDataKinds.Photo

import contacts.ContactRecord
import contacts.NamedEntry
import fields.FieldRegistry

import kotlinx.serialization.json.Json

class ContactMetadataEncoder(
    private val fieldRegistry: FieldRegistry
) {

    /**
     * ignoreUnknownKeys only affects decoding, so the encoded output does not depend on it.
     */
    private val codec: Json = Json { ignoreUnknownKeys = true }


    fun encode(
        contact: ContactRecord,
        hash: String
    ): String {
        val sourceId = contact.sourceId ?: ""
        // lastUpdated is the time of encoding and is not read from the contact, so two encodings
        // of the same contact differ in this field.
        val lastUpdated = System.currentTimeMillis()

        // Photo rows are dropped and null values are removed before the !! runs, so it cannot
        // fail; a row whose values are all null is still kept, with an empty map.
        val serializedRows = contact.data
            .filter { namedEntry ->
                namedEntry.mimeType != Photo.CONTENT_ITEM_TYPE
            }
            .map { namedEntry ->
                val filteredValues = namedEntry.values
                    .filterValues { it != null }
                    .mapValues { it.value!! }

                SerializedDataRow(
                    mimeType = namedEntry.mimeType,
                    values = filteredValues,
                    isPrimary = namedEntry.isPrimary,
                    isSuperPrimary = namedEntry.isSuperPrimary
                )
            }

        return codec.encodeToString(
            ContactMetadata.serializer(),
            ContactMetadata(
                sourceId = sourceId,
                displayName = contact.displayName,
                lastUpdated = lastUpdated,
                hash = hash,
                dataRows = serializedRows
            )
        )
    }

    /**
     * Greate list of rows from metadata
     */
    companion object {

        fun toRows(metadata: ContactMetadata): ArrayList<NamedEntry> {
            return metadata.dataRows.map { serializedRow ->
                NamedEntry(
                    id = 0L, // ID не сохранен в metadata
                    mimeType = serializedRow.mimeType,
                    values = serializedRow.values.toMutableMap().mapValues { it.value },
                    isPrimary = serializedRow.isPrimary,
                    isSuperPrimary = serializedRow.isSuperPrimary
                )
            }.let { ArrayList(it) }
        }
    }

    fun mergeVCardRows(
        vCardRows: List<NamedEntry>,
        metadataRows: ArrayList<NamedEntry>
    ): ArrayList<NamedEntry> {
        val vCardSupportedMimeTypes = fieldRegistry.fieldMappings
            .filter { it.isVCardSupported }
            .map { it.mimeType }
            .toSet()

        // Rows of vCard-supported types come only from the vCard and all other types come only
        // from metadata, so no type comes from both lists here; vCard rows are placed first.
        val vCardFields = vCardRows.filter { it.mimeType in vCardSupportedMimeTypes }
        val customMetadataFields = metadataRows.filter { it.mimeType !in vCardSupportedMimeTypes }

        val result = ArrayList<NamedEntry>()
        result.addAll(vCardFields)    // Стандартные vCard поля
        result.addAll(customMetadataFields) // Кастомные поля из metadata

        val fieldsRequiringMetadata = fieldRegistry.fieldMappings
            .filter { it.requiresMetadata }
            .map { it.mimeType }
            .toSet()

        // Types that are vCard-supported and also require metadata take their rows from metadata
        // when it has any. For example, two vCard rows and one metadata row of such a type leave
        // just the metadata row, moved to the end. If metadata has none, the vCard rows stay.
        val vCardFieldsWithCustomMetadata =
            fieldsRequiringMetadata.intersect(vCardSupportedMimeTypes)

        if (vCardFieldsWithCustomMetadata.isNotEmpty()) {
            val merged = ArrayList(result)
            for (fieldName in vCardFieldsWithCustomMetadata) {
                val customRows = metadataRows.filter { it.mimeType == fieldName }
                if (customRows.isNotEmpty()) {
                    // Rows from metadata replace the vCard rows of this field
                    merged.removeAll { it.mimeType == fieldName }
                    merged.addAll(customRows)
                }
            }
            return merged
        }

        return result
    }
}
