package ru.zenlalia.yasync.settings

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.calllog.OtaManager
import app.handlers.PayloadClickListener
import app.settings.SettingsCheckListener
import app.settings.SettingsClickListener
import app.settings.SettingsController
import app.settings.SpinnerSelectionListener
import app.settings.TabSelectionListener
import app.settings.ThemeApplyJob
import app.settings.LoadSettingsTask
import app.settings.SelectedFolderLabelJob
import app.settings.bookTitleJob
import app.update.UpdateAvailable
import app.update.UpdateError
import app.update.checkForUpdates
import draterix.DrateRixClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import license.LicenseManager
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import ru.zenlalia.yasync.databinding.ActivitySettingsBinding

/** The settings screen: its views, their listeners by action number, and the jobs it starts. */
class SettingsActivity : AppCompatActivity() {
    lateinit var binding: ActivitySettingsBinding
    val controller: SettingsController by lazy { get() }
    var job: Job? = null
    val licenseProvider: Lazy<LicenseManager> = inject()
    val contactsServer: Lazy<DrateRixClient> = inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val b = binding
        b.toolbar.setNavigationOnClickListener(SettingsClickListener(this, 10))
        b.tabLayout.addOnTabSelectedListener(TabSelectionListener(this, 0))
        listOf(b.buttonAccount, b.buttonAdmin, b.buttonSyncNow, b.buttonAppPassword, b.booksButton, b.buttonSyncLog,
            b.buttonResetSync, b.groupsButton, b.buttonRestore, b.buttonBackup, null, b.checkButton, b.subscriptionsButton,
            b.buttonTransfer, b.buttonAccounts, b.buttonFont, b.buttonGroupColors, b.buttonGrid, b.buttonUpdate)
            .forEachIndexed { action, button -> button?.setOnClickListener(SettingsClickListener(this, action)) }
        listOf(b.switchRecordCalls, b.switchAutoSync, b.switchAutoBackup, b.switchWifiOnly, b.switchSyncPhotos, b.switchSystemSyncMode)
            .forEachIndexed { action, switch -> switch.setOnCheckedChangeListener(SettingsCheckListener(this, action)) }
        listOf(b.spinnerTheme, b.spinnerSyncInterval, b.spinnerConflictStrategy, b.spinnerTagMode)
            .forEachIndexed { selector, spinner -> spinner.onItemSelectedListener = SpinnerSelectionListener(selector, this) }
        lifecycleScope.launch { LoadSettingsTask(this@SettingsActivity)() }
        lifecycleScope.launch { bookTitleJob(this@SettingsActivity) }
        lifecycleScope.launch { SelectedFolderLabelJob(this@SettingsActivity) }
        updateLicenseInfo()
    }

    override fun onResume() {
        super.onResume()
        updateAccountUi()
    }

    fun updateAccountUi() {
        val account = controller.currentAccount()
        binding.accountText.text = account?.let { "👤 ${it.name}" } ?: "Вход не выполнен"
        binding.buttonAccount.text = if (account != null) "Выйти из аккаунта Яндекс" else "Войти в аккаунт Яндекс"
    }

    fun updateLicenseInfo() {
        val status = licenseProvider.value.loadStatusFromPrefs()
        binding.licenseText.text = when {
            !status.isActive -> "🔒 Лицензия не активна"
            status.expiresAt > 0 -> "✅ ${status.tariffName} до " +
                SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(status.expiresAt))
            else -> "✅ ${status.tariffName}"
        }
    }

    /** A found update opens its dialog; "up to date" and errors are told only when asked by hand. */
    fun checkForUpdates(manual: Boolean) {
        lifecycleScope.launch {
            when (val result = checkForUpdates(OtaManager())) {
                is UpdateAvailable -> PayloadClickListener(9, this@SettingsActivity, result.manifest).onClick(binding.buttonUpdate)
                is UpdateError -> if (manual) Toast.makeText(this@SettingsActivity, result.message, Toast.LENGTH_LONG).show()
                else -> if (manual) Toast.makeText(this@SettingsActivity, "Установлена последняя версия", Toast.LENGTH_SHORT).show()
            }
        }
    }

    suspend fun applyTheme(mode: String) = ThemeApplyJob(this, mode)

    fun selectTab(index: Int) {
        binding.sections.forEachIndexed { i, section -> section.visibility = if (i == index) View.VISIBLE else View.GONE }
    }

    /** The address-book choice: null is the automatic choice. */
    suspend fun onListItemChosen(which: Int, items: List<*>) {
        val book = items[which] as DrateRixClient.DavResource?
        if (book == null) controller.resetAddressBook() else controller.setAddressBook(book.url, book.displayName ?: book.url)
        bookTitleJob(this)
    }
}
