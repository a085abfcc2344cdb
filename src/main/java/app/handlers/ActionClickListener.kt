/*
 * Routes a button click to one screen action chosen by the integer action code, casting target to
 * the type that code expects. Most codes close the target activity. Other codes start a login,
 * open the contact editor, toggle a row's checkbox, invoke a detail action, or step through the
 * transfer wizard. The caller must pair each code with a matching target, because a wrong pairing
 * throws ClassCastException at click time. Codes without a branch, such as 6, do nothing.
 */
package app.handlers

import actions.DetailAction
import android.content.Intent
import android.view.View
import app.auth.SecureTokenStore
import dialogs.AlertDialogBuilder
import app.draterix.AccountPickerFragment
import app.draterix.ContactViewHolder
import ru.zenlalia.yasync.admin.AdminActivity
import ru.zenlalia.yasync.auth.YandexOAuthActivity
import ru.zenlalia.yasync.license.LicenseActivity
import ru.zenlalia.yasync.settings.SyncLogActivity
import ru.zenlalia.yasync.ui.ContactsMainActivity
import ru.zenlalia.yasync.ui.edit.ContactEditActivity
import ru.zenlalia.yasync.ui.tags.TagContactsActivity
import ru.zenlalia.yasync.ui.trash.TrashActivity
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity
import ru.zenlalia.yasync.ui.wizard.TransferWizardActivity

/**
 * action selects the branch in onClick, and target is the object that branch casts and acts on.
 * Both are fixed at construction, so one listener instance serves one kind of button.
 */
class ActionClickListener(val action: Int, val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val activity = target as TagContactsActivity
                activity.finish()
            }
            1 -> {
                val activity = target as TrashActivity
                activity.finish()
            }
            2 -> {
                val wizard = target as RestoreWizardActivity
                wizard.finish()
            }
            3 -> {
                val fragment = target as AccountPickerFragment
                // When no account has been picked yet, the click is ignored.
                val accountItem = fragment.pendingItem ?: return
                val tokenStore = SecureTokenStore(fragment.requireContext())
                // A stored access token means the disk is already linked, so the wizard takes the
                // chosen account and moves on at once. Without a token, the user is asked first.
                if (tokenStore.getAccessToken() != null) {
                    val wizard = fragment.activity as TransferWizardActivity
                    // The pending item holds account type then name, and both must be Strings.
                    wizard.accountType = accountItem.first as String
                    wizard.accountName = accountItem.second as String
                    wizard.showNextStep()
                } else {
                    val builder = AlertDialogBuilder(fragment.requireContext())
                    val params = builder.params
                    params.title = "Яндекс.Диск не подключен"
                    val msg = "Для полноценной миграции контактов и резервного копирования фотографий в папку «Avatars» необходимо сначала войти в Яндекс.Диск в настройках приложения.\n\nПродолжить без подключения Яндекс.Диска?"
                    params.message = msg
                    // Continuing passes the account item to DialogActionHandler code 3. The other
                    // button goes to DialogClickHandler code 2 with only the fragment, so only the
                    // continue path keeps the selection.
                    builder.setPositiveButton("Продолжить", DialogActionHandler(3, fragment, accountItem))
                    builder.setNegativeButton("Подключить", DialogClickHandler(2, fragment))
                    builder.show()
                }
            }
            4 -> {
                val holder = target as ContactViewHolder
                val checkbox = holder.checkBox
                // A click anywhere on the row flips the checkbox to its opposite state.
                checkbox.setChecked(!checkbox.isChecked())
            }
            5 -> {
                val wizard = target as TransferWizardActivity
                val binding = wizard.binding
                val position = binding.pager.getCurrentItem()
                // Back moves one page earlier only when the pager is past the first page and not
                // on page 3. On page 0 or page 3 the wizard closes instead; for example, page 2
                // returns to page 1, while page 3 finishes.
                if (position > 0) {
                    if (binding.pager.getCurrentItem() != 3) {
                        wizard.showPreviousStep()
                        return
                    }
                }
                wizard.finish()
            }
            7 -> {
                val activity = target as AdminActivity
                activity.finish()
            }
            8 -> {
                val activity = target as YandexOAuthActivity
                activity.startLogin()
            }
            9 -> {
                val activity = target as LicenseActivity
                activity.finish()
            }
            10 -> {
                val activity = target as SyncLogActivity
                activity.finish()
            }
            11 -> {
                val activity = target as ContactsMainActivity
                // The editor is opened with no extras.
                val editIntent = Intent(activity, ContactEditActivity::class.java)
                activity.startActivity(editIntent)
            }
            12 -> {
                val action = target as DetailAction
                action.invoke()
            }
        }
    }
}
