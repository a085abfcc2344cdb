package app.settings

import kotlinx.serialization.Serializable

/**
 * Serialization goes through a hand-written serializer, so every default below must match the
 * literal defaults there. Otherwise, values left out when saving would come back different when
 * loaded.
 */
@Serializable(with = SyncSettingsSerializer::class)
data class AppSettings(
    /** Auto-sync enabled */
    val autoSyncEnabled: Boolean = true,

    /** Sync interval in minutes */
    val syncIntervalMinutes: Int = 60,

    /** Sync only on Wi-Fi */
    val syncOnWifiOnly: Boolean = false,

    /** Sync photos */
    val syncPhotos: Boolean = true,

    /** Whether to encrypt metadata */
    val encryptMetadata: Boolean = false,

    /** Automatic backup enabled */
    val autoBackupEnabled: Boolean = false,

    /** Conflict resolution strategy */
    val conflictStrategy: ConflictStrategy = ConflictStrategy.NEWEST_WINS,

    /** Last sync timestamp (ms) */
    val lastSyncTimestamp: Long = 0L,

    /** Number of contacts in last sync */
    val lastSyncContactCount: Int = 0,

    /** Number of contacts uploaded in last sync */
    val lastSyncUploaded: Int = 0,

    /** Number of contacts downloaded in last sync */
    val lastSyncDownloaded: Int = 0,

    /** Number of contacts deleted remotely in last sync */
    val lastSyncDeletedRemote: Int = 0,

    /** Number of contacts deleted from device in last sync */
    val lastSyncDeletedLocal: Int = 0,

    /** App theme — stored as string: "system", "light", "dark" */
    val appTheme: String = "system",

    /** Record calls */
    val recordCalls: Boolean = false,

    /** Contact list view mode */
    val defaultViewMode: ContactViewMode = ContactViewMode.CARDS
)
