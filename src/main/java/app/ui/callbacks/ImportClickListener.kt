/*
 * Routes clicks on the import screen by an action code fixed at construction. Code 0 closes the
 * activity, 1 and 2 load contacts from the first Google account or from local storage, and 3
 * selects every loaded contact. Any other code starts importing the selection. The listener reads
 * and changes the activity's selected set, contacts list and binding views directly, so those must
 * be set up before any click arrives.
 */
package app.ui.callbacks

import android.accounts.AccountManager
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import kotlinx.coroutines.launch
import ru.zenlalia.yasync.ui.importui.ImportActivity

class ImportClickListener(private val activity: ImportActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.finish()
            1 -> {
                val googleAccounts = AccountManager.get(activity).getAccountsByType("com.google")
                if (googleAccounts.isEmpty()) {
                    Toast.makeText(activity, "Google аккаунт не найден", Toast.LENGTH_SHORT).show()
                } else {
                    // Only the first returned account is used, even when the device has several
                    // Google accounts.
                    val account = googleAccounts[0]
                    activity.loadAccountContacts("com.google", account.name)
                    activity.binding.sourceLabel.text = "Источник: ${account.name}"
                }
            }
            2 -> {
                activity.loadAccountContacts(null, null)
                activity.binding.sourceLabel.text = "Источник: Локальные контакты"
            }
            3 -> {
                // The set is cleared first, so ids left over from a previously loaded source do
                // not stay selected.
                activity.selected.clear()
                activity.selected.addAll(activity.contacts.map { it.rawContactId })
                activity.binding.selectedCountText.text = "Выбрано: ${activity.selected.size}"
            }
            else -> {
                // Every code other than 0 to 3, for example 4 or -1, reaches this branch.
                if (activity.selected.isEmpty()) {
                    Toast.makeText(activity, "Выберите контакты для импорта", Toast.LENGTH_SHORT).show()
                } else {
                    (activity.binding.progressBar as ProgressBar).visibility = View.VISIBLE
                    // The button is disabled before the coroutine starts, so repeated taps cannot
                    // launch a second import while this one runs.
                    activity.binding.importButton.isEnabled = false
                    activity.scope.launch {
                        activity.importSelectedContacts()
                    }
                }
            }
        }
    }
}
