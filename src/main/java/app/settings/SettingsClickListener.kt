/*
 * Dispatches a click on the settings screen to one action chosen by the integer code given at
 * construction: signing out, opening other screens, starting sync or backup, or building choice
 * dialogs. The dialogs edit local copies of the contacts_settings preferences and pass them to
 * separate listener objects, which receive the user's choice. Several actions disable their button
 * before launching a coroutine on the activity's lifecycle scope, and this class never re-enables
 * those buttons. Code 18 and any unmatched value check for updates.
 */
package app.settings

import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.contacts.ContactRepository
import app.handlers.DialogClickHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import kotlin.math.abs
import ru.zenlalia.yasync.admin.AdminActivity
import ru.zenlalia.yasync.auth.DrateRixAuthWizardActivity
import ru.zenlalia.yasync.auth.YandexOAuthActivity
import ru.zenlalia.yasync.settings.SettingsActivity
import ru.zenlalia.yasync.settings.SyncLogActivity
import ru.zenlalia.yasync.sync.BackupWorker
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity
import ru.zenlalia.yasync.ui.wizard.TransferWizardActivity

/**
 * The activity supplies the controller, the view binding, the job slot and the dialogs' context.
 * The action is fixed at construction, so an instance always takes the same branch.
 */
class SettingsClickListener(val activity: SettingsActivity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // currentAccount() is read twice here. The inner null check guards only the
                // device-account cleanup, while the settings reset below runs whenever this branch
                // is entered.
                if (activity.controller.currentAccount() != null) {
                    // Аккаунт Яндекс выкл
                    val controller = activity.controller
                    val account = controller.currentAccount()
                    if (account != null) {
                        // Сброс токена, отключение автосинхронизации и удаление аккаунта с устройства
                        val manager = AccountManager.get(controller.context)
                        // peekAuthToken reads the cached token without prompting the user. That
                        // token is invalidated before the account is removed, so it is not reused
                        // later.
                        manager.invalidateAuthToken("ru.zenlalia.yasync", manager.peekAuthToken(account, "ru.zenlalia.yasync"))
                        ContentResolver.setSyncAutomatically(account, "com.android.contacts", false)
                        // removeAccountExplicitly only works for an account type that belongs to
                        // this app's authenticator.
                        manager.removeAccountExplicitly(account)
                    }
                    // Saves sync as off with an interval of 60 and both remaining flags false;
                    // saveSyncSettings defines what each argument means.
                    controller.saveSyncSettings(false, 60, false, false)
                    val editor = controller.storage.prefs.edit()
                    // clear() wipes every key in the controller's preferences file, not only
                    // account data, before apply() stores the empty state.
                    editor.clear()
                    editor.apply()
                    Log.d("SettingsController", "Аккаунт Яндекс успешно отключен")
                    Toast.makeText(activity, "Вы вышли из аккаунта", Toast.LENGTH_SHORT).show()
                    // Redraws the account section so it shows the signed-out state.
                    activity.updateAccountUi()
                } else {
                    // Аккаунт Яндекс вкл
                    activity.startActivity(Intent(activity, YandexOAuthActivity::class.java))
                }
            }
            1 -> activity.startActivity(Intent(activity, AdminActivity::class.java))
            2 -> {
                // The toast appears as soon as startSync returns, without waiting for any sync
                // result.
                activity.controller.startSync()
                Toast.makeText(activity, "Синхронизация запущена", Toast.LENGTH_SHORT).show()
            }
            3 -> {
                activity.startActivity(Intent(activity, DrateRixAuthWizardActivity::class.java))
            }
            4 -> {
                // Disabling the button stops repeated taps while loadBooks runs; this listener
                // never turns it back on.
                activity.binding.booksButton.isEnabled = false
                activity.binding.booksButton.setText("📚 Загрузка списка книг...")
                activity.lifecycleScope.launch {
                    loadBooks(activity)
                }
            }
            5 -> {
                activity.startActivity(Intent(activity, SyncLogActivity::class.java))
            }
            6 -> {
                // Очистить и пересинхронизировать
                MaterialAlertDialogBuilder(activity).apply {
                    setTitle("🔄 Сброс синхронизации")
                    setMessage("Все контакты будут помечены для повторной загрузки на сервер. Это не удалит данные — только пересинхронизирует.")
                    // The reset runs only through DialogClickHandler code 3 on the positive
                    // button. The null negative listener just dismisses the dialog.
                    setPositiveButton("Сбросить и синхронизировать", DialogClickHandler(3, activity))
                    setNegativeButton("Отмена", null)
                }.show()
            }
            7 -> {
                // Same pattern as the books button: disabled and relabelled here, never restored
                // by this listener.
                activity.binding.groupsButton.isEnabled = false
                activity.binding.groupsButton.setText("📂 Загрузка групп...")
                activity.lifecycleScope.launch { loadGroups(activity) }
            }
            8 -> {
                activity.startActivity(Intent(activity, RestoreWizardActivity::class.java))
            }
            9 -> {
                // Запуск бэкапа
                val workManager = WorkManager.getInstance(activity)
                // The request is a one-time request with no constraints, and every click enqueues
                // a new, independent backup.
                val backupWorkRequest = OneTimeWorkRequestBuilder<BackupWorker>().build()
                workManager.enqueue(backupWorkRequest)
                activity.binding.backupStatusText.text = "⏳ Бэкап запущен..."
                // Any earlier poller is cancelled before the new one is stored in activity.job, so
                // repeated clicks leave only the latest pollBackupStatus coroutine running.
                activity.job?.cancel()
                activity.job = activity.lifecycleScope.launch { pollBackupStatus(activity) }
            }
            10 -> {
                activity.finish()
            }
            11 -> {
                activity.binding.checkButton.isEnabled = false
                activity.binding.checkButton.text = "⏳ Проверка..."
                // CheckLicenseTask is built and invoked as a function inside the coroutine. The
                // check button stays disabled from this point on.
                activity.lifecycleScope.launch { CheckLicenseTask(activity)() }
            }
            12 -> {
                // The subscriptions button is disabled but keeps its label, unlike the other
                // loading buttons.
                activity.binding.subscriptionsButton.isEnabled = false
                activity.lifecycleScope.launch {
                    showSubscriptionsDialog(activity)
                }
            }
            13 -> {
                // Any exception from starting the wizard, such as a missing activity declaration,
                // becomes a toast instead of a crash.
                try {
                    activity.startActivity(Intent(activity, TransferWizardActivity::class.java))
                } catch (e: Exception) {
                    Toast.makeText(activity, "Мастер переноса еще в разработке", Toast.LENGTH_SHORT).show()
                }
            }
            14 -> {
                // Видимость аккаунтов
                val repository = ContactRepository(activity)
                // Any exception from getAccounts is treated as lost contacts access: a toast is
                // shown and onClick returns early.
                val accounts = try {
                    repository.getAccounts()
                } catch (e: Exception) {
                    Toast.makeText(activity, "Нет доступа к контактам", Toast.LENGTH_SHORT).show()
                    return
                }
                if (accounts.isEmpty()) {
                    Toast.makeText(activity, "Аккаунты с контактами не найдены", Toast.LENGTH_SHORT).show()
                    return
                }

                val prefs = activity.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
                // The saved set is copied into a mutable set because the dialog edits it in place.
                // A null result falls back to an empty set.
                val hidden = prefs.getStringSet("excluded_accounts", emptySet())?.toMutableSet() ?: mutableSetOf()

                // Each account is a pair of type and name. The first matching substring wins, so
                // the type com.google with the name a@x gives the label Google: a@x.
                val labels = accounts.map { (type, name) ->
                    when {
                        type.contains("google") -> "Google: $name"
                        type.contains("yandex") -> "Яндекс: $name"
                        type.contains("whatsapp") -> "WhatsApp: $name"
                        type.contains("telegram") -> "Telegram: $name"
                        type.contains("viber") -> "Viber: $name"
                        type == "device" -> "📱 Локальные: $name"
                        else -> "$type: $name"
                    }
                }.toTypedArray()

                // Keys take the form type:name, so the type device with the name Phone gives
                // device:Phone. These are the same strings compared against excluded_accounts.
                val values = accounts.map { "${it.first}:${it.second}" }

                // Отмечены аккаунты, которых нет в списке исключённых
                val checkedItems = BooleanArray(accounts.size) { i ->
                    !hidden.contains(values[i])
                }

                MaterialAlertDialogBuilder(activity).apply {
                    setTitle("👁 Видимость аккаунтов")
                    // Ticking an account removes its key from hidden, and unticking adds it. Only
                    // the Save button's SettingsChoiceListener receives the set, and Cancel writes
                    // nothing.
                    setMultiChoiceItems(labels, checkedItems) { _, i, isChecked ->
                        if (isChecked) hidden.remove(values[i])
                        else hidden.add(values[i])
                    }
                    setPositiveButton("Сохранить", SettingsChoiceListener(prefs, hidden, activity))
                    setNegativeButton("Отмена", null)
                }.show()
            }
            16 -> {
                val contacts = ContactRepository(activity)
                val groups = try {
                    contacts.getSidebarItems()
                } catch (e: Exception) {
                    Toast.makeText(activity, "Нет доступа к контактам", Toast.LENGTH_SHORT).show()
                    return
                }

                if (groups.isEmpty()) {
                    Toast.makeText(activity, "Группы контактов не найдены", Toast.LENGTH_SHORT).show()
                } else {
                    val prefs = activity.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
                    // With the icon ⭐, the title Friends and a count of 4, the label reads ⭐
                    // Friends (4).
                    val labels = groups.map { "${it.iconEmoji} ${it.title} (${it.contactCount})" }.toTypedArray()

                    MaterialAlertDialogBuilder(activity).apply {
                        setTitle("🎨 Настройки групп")
                        // Tapping a row passes its index to SettingsChoiceListener, along with the
                        // groups list and the prefs. The list itself has no confirm button.
                        setItems(labels, SettingsChoiceListener(groups, activity, prefs))
                        setNegativeButton("Закрыть", null)
                    }.show()
                }
            }
            15 -> {
                // Размер шрифта
                val prefs = activity.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
                // A missing key reads as 1.0, which preselects the second option.
                val current = prefs.getFloat("font_scale", 1.0f)

                // Шаги размера шрифта
                val scales = floatArrayOf(0.85f, 1.0f, 1.15f, 1.3f, 1.5f)
                val labels = arrayOf("Мелкий (0.85×)", "Нормальный (1.0×)", "Крупный (1.15×)", "Очень крупный (1.3×)", "Максимальный (1.5×)")
                // Без совпадения выбирается первый пункт
                val currentIndex = scales.indexOfFirst { abs(it - current) < 0.05f }.takeIf { it >= 0 } ?: 0

                MaterialAlertDialogBuilder(activity).apply {
                    setTitle("🔤 Размер шрифта")
                    // The last argument is 0 here and 1 in the grid dialog. Apart from the arrays,
                    // that is the only difference between the two constructions.
                    setSingleChoiceItems(labels, currentIndex, DisplayChoiceListener(prefs, scales, activity, labels, 0))
                    setNegativeButton("Отмена", null)
                }.show()
            }
            17 -> {
                // 🔲 Сетка плиток избранного
                val prefs = activity.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE)
                // A missing key reads as 3, which preselects the second option.
                val current = prefs.getInt("favorites_grid_columns", 3)
                // Шаги: 2, 3, 4, 5 плиток в ряд
                val values = intArrayOf(2, 3, 4, 5)
                val labels = arrayOf("2 плитки в ряд", "3 плитки в ряд", "4 плитки в ряд", "5 плиток в ряд")
                // Без совпадения выбирается первый пункт
                val currentIndex = values.indexOf(current).takeIf { it >= 0 } ?: 0

                MaterialAlertDialogBuilder(activity).apply {
                    setTitle("🔲 Сетка плиток избранного")
                    setSingleChoiceItems(labels, currentIndex, DisplayChoiceListener(prefs, values, activity, labels, 1))
                    setNegativeButton("Отмена", null)
                }.show()
            }
            // Code 18, and any code not listed above, including negatives, calls
            // checkForUpdates(true).
            18 -> activity.checkForUpdates(true)
            else -> activity.checkForUpdates(true)
        }
    }

}
