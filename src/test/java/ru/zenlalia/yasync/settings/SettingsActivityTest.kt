package ru.zenlalia.yasync.settings

import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.auth.SecureTokenStore
import app.contacts.ContactRepository
import app.settings.ConflictStrategy
import app.settings.SettingsController
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppFixture.settle
import ru.zenlalia.yasync.AppTest
import ru.zenlalia.yasync.R
import ru.zenlalia.yasync.admin.AdminActivity
import ru.zenlalia.yasync.auth.DrateRixAuthWizardActivity
import ru.zenlalia.yasync.license.PaymentActivity
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity
import ru.zenlalia.yasync.ui.wizard.TransferWizardActivity
import stubs.ContactsServerStub
import stubs.LicenseServerStub
import stubs.UpdateServerStub

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest : AppTest() {
    private val app = AppFixture.start()
    private val controller: SettingsController get() = get(SettingsController::class.java)
    /**
     * The first value of the flow is what is stored now; reading it on IO keeps the main looper
     * free.
     */
    private val stored get() = runBlocking(Dispatchers.IO) { controller.settingsFlow.first() }

    /**
     * The version text is filled last, so a non-empty one shows the screen has loaded.
     */
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { settle { it.binding.textVersion.text.isNotEmpty() } }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun pick(position: Int) = AppFixture.pick(dialog(), position)

    @Test
    fun opensWithStoredValuesAndEachControlWritesItsOwnSetting() {
        // Written before open() so the screen must show them rather than defaults.
        runBlocking(Dispatchers.IO) { controller.setSyncOnWifiOnly(true); controller.setSyncInterval(60) }
        val b = open().binding
        assertTrue(b.switchWifiOnly.isChecked)
        assertEquals("60", b.spinnerSyncInterval.selectedItem)
        // The list is built in its own order; only a flip of every value is compared.
        val flags = { stored.run { listOf(autoSyncEnabled, syncPhotos, autoBackupEnabled, recordCalls, syncOnWifiOnly) } }
        val before = flags()
        // Six switches but five flags: system sync mode goes to contacts_settings and is checked
        // there, with default true, so false proves it was written.
        listOf(b.switchAutoSync, b.switchSyncPhotos, b.switchAutoBackup, b.switchWifiOnly, b.switchRecordCalls, b.switchSystemSyncMode)
            .forEach { it.performClick(); settle() }
        assertEquals(before.map { !it }, flags())
        assertFalse(app.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE).getBoolean("system_sync_mode", true))
        // Positions 2, 3 and 1 give KEEP_REMOTE, 180 minutes and group type "tags".
        b.spinnerConflictStrategy.setSelection(2); b.spinnerSyncInterval.setSelection(3); b.spinnerTagMode.setSelection(1)
        // The two writes land separately, so it waits for both.
        settle { stored.conflictStrategy == ConflictStrategy.KEEP_REMOTE && stored.syncIntervalMinutes == 180 }
        assertEquals(180, stored.syncIntervalMinutes)
        // The backup switch was flipped above and may now be off; the backup work is only queued
        // while it is on.
        if (!stored.autoBackupEnabled) b.switchAutoBackup.performClick().also { settle() }
        assertEquals("tags", runBlocking(Dispatchers.IO) { controller.getGroupType() })
        val backup = WorkManager.getInstance(app).getWorkInfosForUniqueWork("YandexContactsBackupWork").get()
        assertEquals(WorkInfo.State.ENQUEUED, backup.single().state)
    }

    @Test
    fun dialogsStoreFontScaleGridColumnsBorderColoursAndHiddenAccounts() {
        runBlocking(Dispatchers.IO) { ContactRepository(app).insertRawContact(AppFixture.contact("Анна", null, "+79001112233")) }
        val b = open().binding
        // Font position 2 stores 1.15, and grid position 0 stores 2 columns.
        b.buttonFont.performClick(); pick(2)
        b.buttonGrid.performClick(); pick(0)
        b.buttonGroupColors.performClick(); pick(0)
        // The first pick opens a colour list, and this picks from that list.
        pick(3)
        b.buttonAccounts.performClick()
        // Position 0 is the fixture's account, stored as "type:name" once the positive button is
        // pressed.
        pick(0)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        val prefs = app.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
        assertEquals(1.15f, prefs.getFloat("font_scale", 0f))
        assertEquals(2, prefs.getInt("favorites_grid_columns", 0))
        assertEquals(android.graphics.Color.RED, prefs.getInt("group_border_-100", 0))
        assertEquals(setOf("ru.zenlalia.yasync:user@yandex.ru"), prefs.getStringSet("excluded_accounts", null))
    }

    @Test
    fun signOutLeavesNoAccountAndNoToken() {
        // The token is written straight to the store's preferences.
        SecureTokenStore(app).prefs.edit().putString("access_token", "t").apply()
        val activity = open()
        activity.binding.buttonAccount.performClick()
        assertTrue(AccountManager.get(app).getAccountsByType("ru.zenlalia.yasync").isEmpty())
        // Sign-out empties the whole store, not only the access token.
        assertTrue(SecureTokenStore(app).prefs.all.isEmpty())
        assertEquals("Вход не выполнен", activity.binding.accountText.text)
    }

    @Test
    fun syncNowAndResetAskTheSystemForASync() {
        val account = AccountManager.get(app).getAccountsByType("ru.zenlalia.yasync").single()
        val id = runBlocking(Dispatchers.IO) { ContactRepository(app).insertRawContact(AppFixture.contact("Анна", null, "+79001112233")) }
        // Acting as sync adapter lets DIRTY be read and cleared without the provider setting it
        // again.
        val asSyncAdapter = ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()
        val dirty = { app.contentResolver.query(asSyncAdapter, arrayOf(ContactsContract.RawContacts.DIRTY), "_id = ?", arrayOf(id.toString()), null)!!.use { it.moveToFirst(); it.getInt(0) } }
        // Cleared now, so the 1 checked at the end can only come from reset.
        app.contentResolver.update(asSyncAdapter, android.content.ContentValues().apply { put(ContactsContract.RawContacts.DIRTY, 0) }, null, null)
        val b = open().binding
        b.buttonSyncNow.performClick()
        // Sync now asks for its sync at once, within the click.
        assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests)
        b.buttonResetSync.performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Reset asks for its sync from background work, so it has to wait for it.
        settle { ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests == 2 }
        assertEquals(2, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests)
        assertEquals(1, dirty())
    }

    @Test
    fun backUpNowQueuesABackupAndShowsItsStatus() {
        val b = open().binding
        b.buttonBackup.performClick()
        // The status shows as soon as the click is made, before the work has run.
        assertEquals("⏳ Бэкап запущен...", b.backupStatusText.text)
        val work = WorkManager.getInstance(app).getWorkInfosByTag(ru.zenlalia.yasync.sync.BackupWorker::class.java.name).get()
        assertEquals(1, work.size)
    }

    @Test
    fun syncLogShowsTheLogFile() {
        File(app.filesDir, "sync_log.txt").writeText("первая\nвторая\n")
        val activity = Robolectric.buildActivity(SyncLogActivity::class.java).setup().get()
        val log = activity.findViewById<TextView>(R.id.tv_log)
        settle { log.text.contains("вторая") }
        assertTrue(log.text.contains("первая\nвторая"))
    }

    @Test
    fun updateCheckOffersANewerVersionAndSaysWhenUpToDate() {
        val server = UpdateServerStub().start()
        try {
            val manifest = File(server.folder, "update.json")
            // 370 is offered and 366 is not, so the installed versionCode lies between them, and
            // both need moving once it passes 370.
            manifest.writeText("""{"version":"0.2.170","versionCode":370,"apkUrl":"${server.url}/app.apk","minSdkVersion":26}""")
            val activity = open()
            activity.binding.buttonUpdate.performClick()
            settle { ShadowDialog.getLatestDialog() != null }
            assertEquals("Доступна версия 0.2.170", dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            settle()
            // Confirming opens apkUrl as the started activity's data.
            assertEquals("${server.url}/app.apk", org.robolectric.Shadows.shadowOf(activity).nextStartedActivity.dataString)
            // An empty apkUrl is fine when there is no newer version to offer.
            manifest.writeText("""{"version":"0.2.166","versionCode":366,"apkUrl":"","minSdkVersion":26}""")
            activity.binding.buttonUpdate.performClick()
            settle { ShadowToast.getTextOfLatestToast() == "Установлена последняя версия" }
            assertEquals("Установлена последняя версия", ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop()
        }
    }

    @Test
    fun buttonsOpenTheScreensTheyName() {
        val activity = open()
        val b = activity.binding
        mapOf(b.buttonAdmin to AdminActivity::class.java, b.buttonAppPassword to DrateRixAuthWizardActivity::class.java,
            b.buttonSyncLog to SyncLogActivity::class.java, b.buttonRestore to RestoreWizardActivity::class.java,
            b.buttonTransfer to TransferWizardActivity::class.java).forEach { (button, screen) ->
            button.performClick()
            // nextStartedActivity consumes one intent per click, so each button must start exactly
            // one screen.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun addressBookAndDefaultGroupAreChosenFromTheContactsServer() {
        val server = ContactsServerStub("user@yandex.ru", "app-pass").start()
        try {
            // The contacts stub only answers to this app password.
            SecureTokenStore(app).saveAppPassword("app-pass")
            // The CATEGORIES value is what the group dialog later offers.
            server.put("a", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:a\r\nFN:Анна\r\nCATEGORIES:Работа\r\nEND:VCARD\r\n")
            val b = open().binding
            b.booksButton.performClick()
            settle { ShadowDialog.getShownDialogs().size == 1 }
            pick(1)
            val book = { runBlocking(Dispatchers.IO) { controller.getSelectedAddressBookUrl() } }
            // Only the end of the stored URL is compared, because the server part comes from the
            // stub.
            settle { book().endsWith(server.book) }
            assertTrue(book().endsWith(server.book))
            b.groupsButton.performClick()
            // Shown dialogs are counted from the start, so the group dialog is the second.
            settle { ShadowDialog.getShownDialogs().size == 2 }
            pick(1)
            settle { b.defaultGroupValue.text.toString() == "📂 Работа" }
            assertEquals("Работа", runBlocking(Dispatchers.IO) { controller.getDefaultContactGroup() })
        } finally {
            server.stop()
        }
    }

    @Test
    fun licenceCheckRecordsTheRefusalAndASubscriptionLeadsToPayment() {
        val server = LicenseServerStub().start()
        try {
            server.tariffs += JSONObject().put("id", 7).put("name", "Год").put("priceKopecks", 99900).put("periodDays", 365).put("maxContacts", 500)
            app.getSharedPreferences("yandexsync_license", Context.MODE_PRIVATE).edit().putString("user_email", "user@yandex.ru").apply()
            val activity = open()
            activity.binding.checkButton.performClick()
            settle { ShadowToast.getTextOfLatestToast() == "Лицензия проверена" }
            assertEquals("🔒 Лицензия не активна", activity.binding.licenseText.text.toString())
            // The check must send the email stored in the licence preferences.
            assertEquals("user@yandex.ru", server.requests.last().getString("email"))
            activity.binding.subscriptionsButton.performClick()
            settle { ShadowDialog.getShownDialogs().isNotEmpty() }
            // Position 0 is the only tariff, id 7.
            pick(0)
            val payment = shadowOf(activity).nextStartedActivity
            assertEquals(PaymentActivity::class.java.name, payment.component!!.className)
            assertEquals(7, payment.getIntExtra("extra_tariff_id", 0))
        } finally {
            server.stop()
        }
    }
}
