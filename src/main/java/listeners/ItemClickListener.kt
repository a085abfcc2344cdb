package listeners

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import androidx.core.net.toUri
import app.contacts2.EmailEntry
import app.contacts2.LinkedMessenger
import app.contacts2.PhoneEntry
import actions.DetailAction
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity

/**
 * A tap on a detail row: 7 calls the phone, 8 writes to the e-mail, a URL opens in the browser,
 * 10 opens the linked messenger's chat.
 */
class ItemClickListener(private val kind: Int, private val activity: ContactDetailActivity, private val payload: Any) : DetailAction {
    constructor(url: String, activity: ContactDetailActivity) : this(URL, activity, url)

    constructor(kind: Int, messenger: LinkedMessenger, activity: ContactDetailActivity) : this(kind, activity, messenger)

    override fun invoke() {
        when (kind) {
            7 -> activity.callPhone((payload as PhoneEntry).number.filter { it.isDigit() || it == '+' })
            8 -> open(Intent(Intent.ACTION_SENDTO, "mailto:${(payload as EmailEntry).address}".toUri()))
            URL -> {
                val url = payload as String
                open(Intent(Intent.ACTION_VIEW, (if ("://" in url) url else "https://$url").toUri()))
            }
            else -> {
                val messenger = payload as LinkedMessenger
                val chat = Intent(Intent.ACTION_VIEW, messenger.chatUri.toUri()).setPackage(messenger.packageName)
                try {
                    activity.startActivity(chat)
                } catch (e: ActivityNotFoundException) {
                    open(chat.setPackage(null))
                }
            }
        }
    }

    private fun open(intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "Нет приложения, чтобы открыть это", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val URL = 9
    }
}
