/*
 * Runs the migration step of the transfer wizard. On the first resume it takes a partial wake lock
 * and looks up the target account name. It then launches TransferPipeline in the fragment's
 * lifecycle scope, passing itself as the fragment argument. removeDuplicates and
 * queryRawContactIds query the contacts provider for raw contacts of the app's account type that
 * are not marked deleted. log writes each message to logcat and appends it to a file. The wake
 * lock is dropped at once when no contacts are selected, and again in onDestroyView.
 */
package app.draterix

import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.calllog.TransferStep3Binding
import ru.zenlalia.yasync.R
import app.contacts.ContactRepository
import draterix.DrateRixClient
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.zenlalia.yasync.ui.wizard.TransferWizardActivity
import android.accounts.AccountManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TransferStep3Fragment : Fragment(), KoinComponent, DrateRixPresenter {

    /**
     * Nulled in onDestroyView, so the overridden binding getter returns null once the view is
     * gone.
     */
    var _binding: TransferStep3Binding? = null
    override val binding: TransferStep3Binding?
        get() = _binding

    /**
     * contactRepository and syncService are resolved lazily through Koin on first access. repo is
     * a separate instance created in onViewCreated.
     */
    val contactRepository: ContactRepository by inject()
    val syncService: DrateRixClient            by inject()
    override lateinit var repo: ContactRepository
    var wakeLock: PowerManager.WakeLock? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_transfer_step3, container, false)
        _binding = TransferStep3Binding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseWakeLock()
        _binding = null
    }

    /**
     * This field lives as long as the fragment instance, so coming back from the background does
     * not start a second pipeline. A recreated fragment starts from false again.
     */
    var started = false

    override fun onResume() {
        super.onResume()
        // Не запускать повторно если уже стартовали
        if (started) return
        started = true

        try {
            val pm = requireContext().getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
            // The 30-minute timeout (30 * 60 * 1000 ms) frees the lock even if releaseWakeLock is
            // never reached. If acquiring fails, the error is ignored and migration goes on
            // without a lock.
            wakeLock = pm.newWakeLock(
                android.os.PowerManager.PARTIAL_WAKE_LOCK,
                "yandexsync:migration"
            ).also { it.acquire(30 * 60 * 1000L) }
        } catch (_: Exception) {}
        val activity   = this.activity as TransferWizardActivity
        val contacts   = activity.selectedContacts
        // With nothing selected, no pipeline runs. The lock is dropped and the wizard moves
        // straight to its next step.
        if (contacts.isEmpty()) {
            releaseWakeLock()
            activity.showNextStep()
            return
        }

        log("═══ СТАРТ МИГРАЦИИ ═══")
        binding!!.progressBar.isIndeterminate = true
        binding!!.statusText.text = "Подготовка..."

        val yandexAccounts = AccountManager.get(requireContext())
            .getAccountsByType("ru.zenlalia.yasync")
        // Takes the first account of the app's type that AccountManager returns. A fixed fallback
        // name is used when no such account exists.
        val dstName = yandexAccounts.firstOrNull()?.name ?: "default@yandex.ru"
        log("Целевой аккаунт: $dstName")
        log("Исходных контактов: ${contacts.size}")

        // The coroutine belongs to the fragment's lifecycle scope, so it is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch {
            TransferPipeline(
                fragment    = this@TransferStep3Fragment,
                dstName     = dstName,
                activity    = activity,
                contacts    = contacts,
            ).run()
        }
    }


    // ── Удаление дубликатов ──────────────────────────────────────────────────

    /**
     * Группирует RawContact аккаунта по нормализованному имени и в каждой группе
     * из нескольких записей оставляет одну, а остальные удаляет с сервера
     * (если есть SOURCE_ID) и локально.
     * Возвращает количество удалённых дубликатов.
     */
    suspend fun removeDuplicates(): Int {
        // Keys are trimmed, lowercased display names, so "Ann " and "ann" land in one group. Rows
        // with blank or null names are never grouped and so never deleted. LinkedHashMap keeps
        // groups in first-seen cursor order.
        val groups = LinkedHashMap<String, MutableList<Long>>()
        requireContext().contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
                ContactsContract.RawContacts.SOURCE_ID
            ),
            "${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? AND " +
                    "${ContactsContract.RawContacts.DELETED} = 0",
            arrayOf("ru.zenlalia.yasync"), null
        )?.use { c ->
            while (c.moveToNext()) {
                val id = c.getLong(0)
                val name = (c.getString(1) ?: "").trim().lowercase()
                if (!name.isBlank()) groups.getOrPut(name) { ArrayList() }.add(id)
            }
        }

        var deleted = 0
        for ((name, ids) in groups) {
            if (ids.size <= 1) continue
            // Each id gets its own SOURCE_ID query. A blank value, or a row no longer found,
            // counts as having no source id.
            val entries = ids.map { id ->
                val sourceId = requireContext().contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    arrayOf(ContactsContract.RawContacts.SOURCE_ID),
                    "${ContactsContract.RawContacts._ID} = ?",
                    arrayOf(id.toString()), null
                )?.use { c ->
                    if (c.moveToFirst()) c.getString(0)?.takeIf { it.isNotBlank() }
                    else null
                }
                ContactInfo(id, sourceId)
            }
            val withSource = entries.filter { it.sourceId != null }
            val withoutSource = entries.filter { it.sourceId == null }
            // Оставляем запись, уже связанную с сервером, если такая есть
            val keep = if (withSource.isNotEmpty()) withSource.first() else withoutSource.first()
            for (entry in entries.filter { it.id != keep.id }) {
                try {
                    val sourceId = entry.sourceId
                    // A failed server delete is only logged. The local row is still deleted
                    // afterwards.
                    if (sourceId != null) {
                        try {
                            syncService.deleteContact(sourceId)
                            log("🗑 Сервер: удалён дубликат '$name' → $sourceId")
                        } catch (e: Exception) {
                            log("⚠️ Сервер: не удалось удалить '$name': ${e.message}")
                        }
                    }
                    // With CALLER_IS_SYNCADAPTER set to true, the provider removes the row
                    // outright instead of only flagging it DELETED for a later sync.
                    requireContext().contentResolver.delete(
                        ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                            .build(),
                        "${ContactsContract.RawContacts._ID} = ?",
                        arrayOf(entry.id.toString())
                    )
                    // Counted whenever delete did not throw, even if it matched zero rows.
                    deleted++
                } catch (e: Exception) {
                    log("⚠️ Не удалось удалить дубликат ID=${entry.id}: ${e.message}")
                }
            }
        }
        return deleted
    }


    // ── Вспомогательные методы ────────────────────────────────────────────────

    /** Возвращает ID всех неудалённых RawContact аккаунта приложения. */
    fun queryRawContactIds(): LinkedHashSet<Long> {
        // LinkedHashSet keeps cursor order and ignores repeated ids. A null cursor leaves the set
        // empty.
        val result = LinkedHashSet<Long>()
        requireContext().contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts._ID),
            "${ContactsContract.RawContacts.ACCOUNT_TYPE} = ? AND " +
                    "${ContactsContract.RawContacts.DELETED} = 0",
            arrayOf("ru.zenlalia.yasync"), null
        )?.use { c -> while (c.moveToNext()) result += c.getLong(0) }
        return result
    }

    fun releaseWakeLock() {
        // The isHeld check avoids releasing a lock that is not held. Nulling the field makes later
        // calls do nothing.
        try { if (wakeLock?.isHeld == true) wakeLock?.release() } catch (_: Exception) {}
        wakeLock = null
    }

    fun log(msg: String) {
        // The timestamp carries day and month but no year. The logcat line is written before the
        // file append.
        val ts = SimpleDateFormat("dd.MM HH:mm:ss", Locale.getDefault()).format(Date())
        android.util.Log.d("TransferStep3", msg)
        // File errors, including requireContext throwing when detached, are swallowed, so logging
        // never interrupts migration.
        try {
            requireContext().openFileOutput("sync_log.txt", Context.MODE_APPEND)
                .use { it.write("$ts [МИГРАЦИЯ]: $msg\n".toByteArray()) }
        } catch (_: Exception) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onViewCreated runs before onResume, so repo is set before the pipeline is launched.
        repo = ContactRepository(requireContext())
    }
}
