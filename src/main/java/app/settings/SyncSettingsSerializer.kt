/*
 * Hand-written kotlinx.serialization serializer that maps fifteen AppSettings fields to fixed
 * indices 0 through 14. The anonymous descriptor names each index and gives its element type, and
 * serialize and deserialize reach fields only through those indices, so the name table, type
 * table, encode branches and decode branches must stay in step. Encoding omits a field holding its
 * default unless the format asks for defaults, and decoding starts from the same defaults and
 * overwrites only the fields present. defaultViewMode has no index, so it is never written and
 * always decodes as its constructor default.
 */
package app.settings

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * Serializer for [AppSettings] using kotlinx.serialization.
 */
object SyncSettingsSerializer : KSerializer<AppSettings> {
    /**
     * Built by hand rather than generated; formats read field names, types and optionality from it
     * while encoding or decoding the structure.
     */
    override val descriptor: SerialDescriptor = object : SerialDescriptor {
        override val serialName: String = "ru.zenlalia.yasync.settings.SyncSettings"
        override val kind: SerialKind = StructureKind.CLASS
        // Must equal the number of indices handled in the when blocks below, so valid indices run
        // from 0 through 14.
        override val elementsCount: Int = 15

        // Index-to-name map used when keys are written; an index outside 0 through 14 throws
        // IllegalStateException.
        override fun getElementName(index: Int): String = when (index) {
            0 -> "autoSyncEnabled"
            1 -> "syncIntervalMinutes"
            2 -> "syncOnWifiOnly"
            3 -> "syncPhotos"
            4 -> "encryptMetadata"
            5 -> "autoBackupEnabled"
            6 -> "conflictStrategy"
            7 -> "lastSyncTimestamp"
            8 -> "lastSyncContactCount"
            9 -> "lastSyncUploaded"
            10 -> "lastSyncDownloaded"
            11 -> "lastSyncDeletedRemote"
            12 -> "lastSyncDeletedLocal"
            13 -> "appTheme"
            14 -> "recordCalls"
            else -> error("Illegal index")
        }

        // Inverse of getElementName; a key not listed returns UNKNOWN_NAME, and the format then
        // decides whether to skip that key or fail.
        override fun getElementIndex(name: String): Int = when (name) {
            "autoSyncEnabled" -> 0
            "syncIntervalMinutes" -> 1
            "syncOnWifiOnly" -> 2
            "syncPhotos" -> 3
            "encryptMetadata" -> 4
            "autoBackupEnabled" -> 5
            "conflictStrategy" -> 6
            "lastSyncTimestamp" -> 7
            "lastSyncContactCount" -> 8
            "lastSyncUploaded" -> 9
            "lastSyncDownloaded" -> 10
            "lastSyncDeletedRemote" -> 11
            "lastSyncDeletedLocal" -> 12
            "appTheme" -> 13
            "recordCalls" -> 14
            else -> CompositeDecoder.UNKNOWN_NAME
        }

        override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()

        // Element type per index; for example, index 7 is a Long and index 13 a String, and each
        // must agree with the encode and decode calls for that index.
        override fun getElementDescriptor(index: Int): SerialDescriptor = when (index) {
            0, 2, 3, 4, 5, 14 -> Boolean.serializer().descriptor
            1, 8, 9, 10, 11, 12 -> Int.serializer().descriptor
            6 -> ConflictStrategy.serializer().descriptor
            7 -> Long.serializer().descriptor
            13 -> String.serializer().descriptor
            else -> error("Illegal index")
        }

        // Every element is optional, so input missing any key still decodes, with that field
        // keeping its starting value in deserialize.
        override fun isElementOptional(index: Int): Boolean = true
    }

    /**
     * Writes elements in index order; each guard passes when the format requests defaults through
     * shouldEncodeElementDefault or when the value differs from the AppSettings default.
     */
    override fun serialize(encoder: Encoder, value: AppSettings) {
        encoder.encodeStructure(descriptor) {
            // Booleans whose default is true are written only when false, and those whose default
            // is false only when true, unless defaults are requested.
            if (shouldEncodeElementDefault(descriptor, 0) || !value.autoSyncEnabled)
                encodeBooleanElement(descriptor, 0, value.autoSyncEnabled)
            // Example: with defaults not requested, an interval of 60 is skipped, while 30 is
            // written under index 1.
            if (shouldEncodeElementDefault(descriptor, 1) || value.syncIntervalMinutes != 60)
                encodeIntElement(descriptor, 1, value.syncIntervalMinutes)
            if (shouldEncodeElementDefault(descriptor, 2) || value.syncOnWifiOnly)
                encodeBooleanElement(descriptor, 2, value.syncOnWifiOnly)
            if (shouldEncodeElementDefault(descriptor, 3) || !value.syncPhotos)
                encodeBooleanElement(descriptor, 3, value.syncPhotos)
            if (shouldEncodeElementDefault(descriptor, 4) || value.encryptMetadata)
                encodeBooleanElement(descriptor, 4, value.encryptMetadata)
            if (shouldEncodeElementDefault(descriptor, 5) || value.autoBackupEnabled)
                encodeBooleanElement(descriptor, 5, value.autoBackupEnabled)
            // The enum goes through its own generated serializer rather than a primitive encode
            // call.
            if (shouldEncodeElementDefault(descriptor, 6) || value.conflictStrategy != ConflictStrategy.NEWEST_WINS)
                encodeSerializableElement(descriptor, 6, ConflictStrategy.serializer(), value.conflictStrategy)
            if (shouldEncodeElementDefault(descriptor, 7) || value.lastSyncTimestamp != 0L)
                encodeLongElement(descriptor, 7, value.lastSyncTimestamp)
            if (shouldEncodeElementDefault(descriptor, 8) || value.lastSyncContactCount != 0)
                encodeIntElement(descriptor, 8, value.lastSyncContactCount)
            if (shouldEncodeElementDefault(descriptor, 9) || value.lastSyncUploaded != 0)
                encodeIntElement(descriptor, 9, value.lastSyncUploaded)
            if (shouldEncodeElementDefault(descriptor, 10) || value.lastSyncDownloaded != 0)
                encodeIntElement(descriptor, 10, value.lastSyncDownloaded)
            if (shouldEncodeElementDefault(descriptor, 11) || value.lastSyncDeletedRemote != 0)
                encodeIntElement(descriptor, 11, value.lastSyncDeletedRemote)
            if (shouldEncodeElementDefault(descriptor, 12) || value.lastSyncDeletedLocal != 0)
                encodeIntElement(descriptor, 12, value.lastSyncDeletedLocal)
            // The literal "system" must match the appTheme default in AppSettings and the starting
            // value in deserialize, or a default theme would be written needlessly.
            if (shouldEncodeElementDefault(descriptor, 13) || value.appTheme != "system")
                encodeStringElement(descriptor, 13, value.appTheme)
            if (shouldEncodeElementDefault(descriptor, 14) || value.recordCalls)
                encodeBooleanElement(descriptor, 14, value.recordCalls)
        }
    }

    /**
     * These starting values are the defaults used for absent fields, and must equal those in
     * AppSettings and serialize.
     */
    override fun deserialize(decoder: Decoder): AppSettings {
        var autoSyncEnabled = true
        var syncIntervalMinutes = 60
        var syncOnWifiOnly = false
        var syncPhotos = true
        var encryptMetadata = false
        var autoBackupEnabled = false
        var conflictStrategy = ConflictStrategy.NEWEST_WINS
        var lastSyncTimestamp = 0L
        var lastSyncContactCount = 0
        var lastSyncUploaded = 0
        var lastSyncDownloaded = 0
        var lastSyncDeletedRemote = 0
        var lastSyncDeletedLocal = 0
        var appTheme = "system"
        var recordCalls = false

        decoder.decodeStructure(descriptor) {
            var i = -1
            while (true) {
                // Reads indices until DECODE_DONE; keys may arrive in any order, and an index that
                // arrives twice leaves the later value.
                i = decodeElementIndex(descriptor)
                when (i) {
                    0 -> autoSyncEnabled = decodeBooleanElement(descriptor, 0)
                    1 -> syncIntervalMinutes = decodeIntElement(descriptor, 1)
                    2 -> syncOnWifiOnly = decodeBooleanElement(descriptor, 2)
                    3 -> syncPhotos = decodeBooleanElement(descriptor, 3)
                    4 -> encryptMetadata = decodeBooleanElement(descriptor, 4)
                    5 -> autoBackupEnabled = decodeBooleanElement(descriptor, 5)
                    // The current strategy is passed as the previous value, which the decoder may
                    // use when merging.
                    6 -> conflictStrategy = decodeSerializableElement(descriptor, 6, ConflictStrategy.serializer(), conflictStrategy)
                    7 -> lastSyncTimestamp = decodeLongElement(descriptor, 7)
                    8 -> lastSyncContactCount = decodeIntElement(descriptor, 8)
                    9 -> lastSyncUploaded = decodeIntElement(descriptor, 9)
                    10 -> lastSyncDownloaded = decodeIntElement(descriptor, 10)
                    11 -> lastSyncDeletedRemote = decodeIntElement(descriptor, 11)
                    12 -> lastSyncDeletedLocal = decodeIntElement(descriptor, 12)
                    13 -> appTheme = decodeStringElement(descriptor, 13)
                    14 -> recordCalls = decodeBooleanElement(descriptor, 14)
                    // DECODE_DONE ends the loop; any other index not listed, including
                    // UNKNOWN_NAME if the format hands it back, throws SerializationException.
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("An unknown field for index $i")
                }
            }
        }

        // Fields never seen in the input still hold the starting values above, so partial input
        // yields a complete AppSettings.
        return AppSettings(
            autoSyncEnabled = autoSyncEnabled,
            syncIntervalMinutes = syncIntervalMinutes,
            syncOnWifiOnly = syncOnWifiOnly,
            syncPhotos = syncPhotos,
            encryptMetadata = encryptMetadata,
            autoBackupEnabled = autoBackupEnabled,
            conflictStrategy = conflictStrategy,
            lastSyncTimestamp = lastSyncTimestamp,
            lastSyncContactCount = lastSyncContactCount,
            lastSyncUploaded = lastSyncUploaded,
            lastSyncDownloaded = lastSyncDownloaded,
            lastSyncDeletedRemote = lastSyncDeletedRemote,
            lastSyncDeletedLocal = lastSyncDeletedLocal,
            appTheme = appTheme,
            recordCalls = recordCalls
        )
    }
}
