package app.handlers

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.draterix.AccountPickerFragment
import app.update.OtaManifest
import ru.zenlalia.yasync.ui.wizard.TransferWizardActivity

/** A dialog's go-ahead: 3 moves the transfer wizard on without Yandex Disk, 5 downloads an update. */
class DialogActionHandler(private val kind: Int, private val target: Any, private val payload: Any) : DialogInterface.OnClickListener {
    /**
     * which is ignored: every button given this listener acts the same for its kind.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            3 -> {
                val fragment = target as AccountPickerFragment
                // payload must be a Pair of (account type, account name), both Strings, or the
                // casts below throw ClassCastException.
                val account = payload as Pair<*, *>
                val wizard = fragment.activity as TransferWizardActivity
                wizard.accountType = account.first as String
                wizard.accountName = account.second as String
                wizard.showNextStep()
            }
            else -> {
                val activity = target as android.app.Activity
                // Any kind other than 3 lands here; the APK URL goes to whatever app handles
                // ACTION_VIEW.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse((payload as OtaManifest).apkUrl)))
            }
        }
    }
}
