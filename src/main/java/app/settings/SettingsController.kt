/*
 * Stores the app's sync, backup, display and address-book settings in a DataStore and keeps
 * background sync scheduling in line with them. Reads come either as one-shot suspend getters or
 * as settingsFlow, which maps raw preference entries to an AppSettings value with defaults for
 * missing keys. Setters that affect syncing first write the new value and then read settingsFlow
 * back, so the scheduling step sees the stored state. Scheduling runs on two paths: the system
 * sync adapter for the first account found, and a unique periodic WorkManager job.
 */
package app.settings

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.widget.Toast
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.auth.SecureTokenStore
import disk.SyncHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ru.zenlalia.yasync.sync.BackupWorker
import ru.zenlalia.yasync.sync.SyncWorker
import java.util.concurrent.TimeUnit

class SettingsController(
    val context: Context,
    val storage: SecureTokenStore
) {

    /**
     * Preference keys shared by all getters and setters here; a key that was never written reads
     * as null and falls back to the defaults set in settingsFlow.
     */
    companion object {
        @JvmField internal val autoSyncEnabled     = booleanPreferencesKey("auto_sync_enabled")
        internal val syncIntervalMinutes = intPreferencesKey("sync_interval_minutes")
        internal val syncOnWifiOnly      = booleanPreferencesKey("sync_on_wifi_only")
        internal val syncPhotos          = booleanPreferencesKey("sync_photos")
        internal val encryptMetadata     = booleanPreferencesKey("encrypt_metadata")
        internal val conflictStrategy    = stringPreferencesKey("conflict_strategy")
        internal val lastSyncTimestamp   = longPreferencesKey("last_sync_timestamp")
        internal val lastSyncContactCount = intPreferencesKey("last_sync_contact_count")
        internal val lastSyncUploaded    = intPreferencesKey("last_sync_uploaded")
        internal val lastSyncDownloaded  = intPreferencesKey("last_sync_downloaded")
        internal val lastSyncDeletedRemote = intPreferencesKey("last_sync_deleted_remote")
        internal val lastSyncDeletedLocal  = intPreferencesKey("last_sync_deleted_local")
        @JvmField internal val autoBackupEnabled   = booleanPreferencesKey("auto_backup_enabled")
        internal val appTheme            = stringPreferencesKey("app_theme")
        @JvmField internal val recordCalls         = booleanPreferencesKey("record_calls")
        internal val selectedAddressBookUrl  = stringPreferencesKey("selected_address_book_url")
        internal val selectedAddressBookName = stringPreferencesKey("selected_address_book_name")
        internal val defaultContactGroup     = stringPreferencesKey("default_contact_group")
        internal val defaultViewMode         = stringPreferencesKey("default_view_mode") // "cards" | "list" | "timeline" | "groups"
    }

    /**
     * Asks AccountManager for accounts of the app's account type and returns the first one, or
     * null when there is none; the sync-adapter steps below are skipped on null.
     */
    fun currentAccount(): Account? {
        val accountManager = AccountManager.get(context)
        return accountManager.getAccountsByType("ru.zenlalia.yasync").firstOrNull()
    }

    /**
     * One helper is created per controller and reused by every startSync call.
     */
    private val syncHelper = SyncHelper()

    /**
     * Starts an immediate sync through the helper when an account exists; otherwise it shows a
     * long toast and logs a warning instead.
     */
    fun startSync() {
        val account = currentAccount()
        if (account != null) {
            Toast.makeText(context, "Идет синхронизация...", Toast.LENGTH_SHORT).show()
            syncHelper.runNow(account)
        } else {
            Toast.makeText(context, "Ошибка: Нет аккаунта", Toast.LENGTH_LONG).show()
            Log.w("SettingsController", "Нет аккаунта для синхронизации")
        }
    }


    /**
     * When no book was chosen, the URL getter falls back to an empty string and the name getter
     * falls back to a fixed label.
     */
    suspend fun getSelectedAddressBookUrl(): String =
        context.contactsDataStore.data.first()[selectedAddressBookUrl] ?: ""

    suspend fun getSelectedAddressBookName(): String =
        context.contactsDataStore.data.first()[selectedAddressBookName] ?: "Автовыбор"

    /**
     * Both keys are written inside one edit transaction, so a reader never sees the URL of one
     * book with the name of another.
     */
    suspend fun setAddressBook(url: String, name: String) {
        context.contactsDataStore.edit { prefs ->
            prefs[selectedAddressBookUrl] = url
            prefs[selectedAddressBookName] = name
        }
        Log.d("SettingsController", "Выбрана адресная книга: $name ($url)")
    }

    /**
     * Removes both keys, so the getters above go back to their fallback values.
     */
    suspend fun resetAddressBook() {
        context.contactsDataStore.edit { prefs ->
            prefs.remove(selectedAddressBookUrl)
            prefs.remove(selectedAddressBookName)
        }
        Log.d("SettingsController", "Адресная книга сброшена на автовыбор")
    }

    /** "tags" or "groups": how the groups tab shows the contacts. */
    suspend fun getGroupingMode(): String = groupingModeJob(this)

    /**
     * Writes to the same key that settingsFlow maps to defaultViewMode. There, "groups" becomes
     * GROUPS and any value outside the four listed ones, such as "tags", becomes CARDS.
     */
    suspend fun setGroupingMode(mode: String) {
        context.contactsDataStore.edit { it[defaultViewMode] = mode }
    }

    /**
     * Returns exactly what getGroupingMode returns.
     */
    suspend fun getGroupType(): String = getGroupingMode()

    suspend fun getDefaultContactGroup(): String =
        context.contactsDataStore.data.first()[defaultContactGroup] ?: ""

    /**
     * Any string is stored as given, including an empty one.
     */
    suspend fun setDefaultContactGroup(group: String) {
        context.contactsDataStore.edit { it[defaultContactGroup] = group }
        Log.d("SettingsController", "Группа по умолчанию: '$group'")
    }


    /**
     * Emits a fresh AppSettings on every DataStore change. An unknown or missing string falls to
     * the else branch: NEWEST_WINS, SYSTEM or CARDS. With no keys stored at all, you get auto-sync
     * on, a 30-minute interval, photos on, and every counter and the timestamp at zero.
     */
    val settingsFlow: Flow<AppSettings> = context.contactsDataStore.data
        .map { prefs -> AppSettings(
            autoSyncEnabled      = prefs[autoSyncEnabled] ?: true,
            syncIntervalMinutes  = prefs[syncIntervalMinutes] ?: 30,
            syncOnWifiOnly       = prefs[syncOnWifiOnly] ?: false,
            syncPhotos           = prefs[syncPhotos] ?: true,
            encryptMetadata      = prefs[encryptMetadata] ?: false,
            conflictStrategy     = when (prefs[conflictStrategy]) {
                "local"  -> ConflictStrategy.KEEP_LOCAL
                "remote" -> ConflictStrategy.KEEP_REMOTE
                else     -> ConflictStrategy.NEWEST_WINS
            },
            lastSyncTimestamp    = prefs[lastSyncTimestamp] ?: 0L,
            lastSyncContactCount = prefs[lastSyncContactCount] ?: 0,
            autoBackupEnabled    = prefs[autoBackupEnabled] ?: false,
            appTheme             = when (prefs[appTheme]) {
                "light" -> AppTheme.LIGHT
                "dark"  -> AppTheme.DARK
                else    -> AppTheme.SYSTEM
            },
            lastSyncUploaded     = prefs[lastSyncUploaded] ?: 0,
            lastSyncDownloaded   = prefs[lastSyncDownloaded] ?: 0,
            lastSyncDeletedRemote = prefs[lastSyncDeletedRemote] ?: 0,
            lastSyncDeletedLocal  = prefs[lastSyncDeletedLocal] ?: 0,
            recordCalls         = prefs[recordCalls] ?: false,
            defaultViewMode     = when (prefs[defaultViewMode]) {
                "list"      -> ContactViewMode.LIST
                "timeline"  -> ContactViewMode.TIMELINE
                "groups"    -> ContactViewMode.GROUPS
                else        -> ContactViewMode.CARDS
            }
        )}

    /**
     * NEWEST_WINS is stored as "newest", which settingsFlow reads back through its else branch
     * rather than a dedicated case.
     */
    suspend fun setConflictStrategy(strategy: ConflictStrategy) {
        context.contactsDataStore.edit {
            it[conflictStrategy] = when (strategy) {
                ConflictStrategy.KEEP_LOCAL -> "local"
                ConflictStrategy.KEEP_REMOTE -> "remote"
                ConflictStrategy.NEWEST_WINS -> "newest"
            }
        }
    }

    /** The figures of the last finished sync, which the settings screen shows. */
    suspend fun saveLastSync(checked: Int, uploaded: Int, downloaded: Int, deletedRemote: Int, deletedLocal: Int) {
        // The timestamp is wall-clock milliseconds taken at save time. All six values share one
        // transaction, so the settings screen shows a consistent set of figures.
        context.contactsDataStore.edit {
            it[lastSyncTimestamp] = System.currentTimeMillis()
            it[lastSyncContactCount] = checked
            it[lastSyncUploaded] = uploaded
            it[lastSyncDownloaded] = downloaded
            it[lastSyncDeletedRemote] = deletedRemote
            it[lastSyncDeletedLocal] = deletedLocal
        }
    }

    /**
     * The flag is written first so that the later settingsFlow.first() reads already include it.
     */
    suspend fun setAutoSyncEnabled(enabled: Boolean) {
        context.contactsDataStore.edit { it[autoSyncEnabled] = enabled }

        val account = currentAccount()
        if (account != null) {
            if (!enabled) {
                // Если выключили: тотально запрещаем системе синхронизировать контакты
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false)
                // Removal matches on account, authority and extras, and Bundle.EMPTY here is the
                // same extras used when the periodic sync was added.
                ContentResolver.removePeriodicSync(account, ContactsContract.AUTHORITY, Bundle.EMPTY)
                Log.d("SyncScheduler", "⛔ Автосинхронизация отключена")
            } else {
                // Если включили: разрешаем системе синхронизировать с определенным интервалом
                val settings = settingsFlow.first()
                // Marks the account as syncable for contacts before enabling automatic sync.
                // addPeriodicSync takes seconds, so the stored 30 minutes becomes 1800.
                ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1)
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true)
                ContentResolver.addPeriodicSync(
                    account,
                    ContactsContract.AUTHORITY,
                    Bundle.EMPTY,
                    settings.syncIntervalMinutes * 60L
                )
                Log.d("SyncScheduler", "✅ Автосинхронизация включена: каждые ${settings.syncIntervalMinutes} мин")
            }
        }

        // WorkManager is updated whether or not an account exists. Disabling cancels the unique
        // job, and enabling replaces it with the stored interval and network rule.
        val settings = settingsFlow.first()
        scheduleSync(enabled, settings.syncIntervalMinutes, settings.syncOnWifiOnly, replace = true)
        Log.d("SettingsController", "Автосинхронизация: ${if (enabled) "ВКЛ" else "ВЫКЛ"}")
    }
    /**
     * Removes the old system periodic sync before adding the new one. The new one is added only
     * while auto-sync is stored as on, so changing the interval while sync is off leaves no system
     * schedule.
     */
    suspend fun setSyncInterval(minutes: Int) {
        context.contactsDataStore.edit { it[syncIntervalMinutes] = minutes }

        val account = currentAccount()
        if (account != null) {
            val bundle = Bundle.EMPTY

            // 🧹 Сначала удаляем старый периодический синх
            ContentResolver.removePeriodicSync(account, ContactsContract.AUTHORITY, bundle)

            // 🕒 Затем создаём новый с новым интервалом, если автосинхронизация включена
            if (settingsFlow.first().autoSyncEnabled) ContentResolver.addPeriodicSync(
                account,
                ContactsContract.AUTHORITY,
                bundle,
                minutes * 60L
            )

            Log.d("SyncScheduler", "📅 Интервал обновлён: $minutes мин")
        }

        // 📲 Потом обновляем WorkManager
        val settings = settingsFlow.first()
        // Passes the new minutes directly. WorkManager raises periodic intervals below its
        // 15-minute minimum, so 5 would run about every 15 minutes.
        scheduleSync(settings.autoSyncEnabled, minutes, settings.syncOnWifiOnly, replace = true)
        Log.d("SettingsController", "Интервал синхронизации: $minutes мин")
    }

    /**
     * Only the WorkManager job is rescheduled here. The system periodic sync has no network
     * condition set in this class.
     */
    suspend fun setSyncOnWifiOnly(wifiOnly: Boolean) {
        context.contactsDataStore.edit { it[syncOnWifiOnly] = wifiOnly }
        val settings = settingsFlow.first()
        scheduleSync(settings.autoSyncEnabled, settings.syncIntervalMinutes, wifiOnly, replace = true)
    }

    suspend fun setSyncPhotos(enabled: Boolean) {
        context.contactsDataStore.edit { it[syncPhotos] = enabled }
    }

    suspend fun setAppTheme(theme: String) {
        context.contactsDataStore.edit { it[appTheme] = theme }
    }

    suspend fun setRecordingEnabled(enabled: Boolean) {
        context.contactsDataStore.edit { it[recordCalls] = enabled }
    }

    /** Writes the sync switches from a click handler and reschedules the sync work to match. */
    fun saveSyncSettings(autoSync: Boolean, interval: Int, wifiOnly: Boolean, syncPhotos: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            context.contactsDataStore.edit {
                it[autoSyncEnabled] = autoSync
                it[syncIntervalMinutes] = interval
                it[syncOnWifiOnly] = wifiOnly
                it[SettingsController.syncPhotos] = syncPhotos
            }
        }
        scheduleSync(autoSync, interval, wifiOnly, replace = true)
    }

    /**
     * Enabling enqueues a daily BackupWorker that needs a connected network and a charging device.
     * Because the policy is KEEP, turning it on again while the job exists leaves the current
     * schedule and timing unchanged.
     */
    suspend fun setBackupEnabled(enabled: Boolean) {
        context.contactsDataStore.edit { it[autoBackupEnabled] = enabled }

        val workScheduler = WorkManager.getInstance(context)
        if (enabled) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build()

            val backupRequest = PeriodicWorkRequestBuilder<BackupWorker>(1, TimeUnit.DAYS)
                .setConstraints(constraints)
                .build()

            workScheduler.enqueueUniquePeriodicWork(
                "YandexContactsBackupWork",
                ExistingPeriodicWorkPolicy.KEEP,
                backupRequest
            )
        } else {
            workScheduler.cancelUniqueWork("YandexContactsBackupWork")
        }
    }

    /**
     * Every sync job shares one unique work name, so at most one periodic SyncWorker exists.
     * Wi-Fi-only maps to UNMETERED rather than to Wi-Fi itself. REPLACE swaps in the new
     * constraints and period, while KEEP ignores the new request if the job already exists. Every
     * caller in this class passes replace = true and leaves syncOnCharging at false.
     */
    fun scheduleSync(autoSync: Boolean, interval: Int, wifiOnly: Boolean, replace: Boolean = false, syncOnCharging: Boolean = false) {
        val workScheduler = WorkManager.getInstance(context)
        if (autoSync) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
                .setRequiresCharging(syncOnCharging)
                .build()

            val syncRequest = PeriodicWorkRequestBuilder<SyncWorker>(interval.toLong(), TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build()

            val policy = if (replace) {
                ExistingPeriodicWorkPolicy.REPLACE
            } else {
                ExistingPeriodicWorkPolicy.KEEP
            }

            workScheduler.enqueueUniquePeriodicWork(
                "YandexContactsSyncWork",
                policy,
                syncRequest
            )

            Log.d("SettingsController", "SyncWorker запланирован: каждые $interval мин (wifiOnly=$wifiOnly, policy=$policy)")
        } else {
            // Cancelling by unique name is also done when no job is queued.
            workScheduler.cancelUniqueWork("YandexContactsSyncWork")
            Log.d("SettingsController", "SyncWorker отменён")
        }
    }
}
