package chat

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import actions.DetailAction
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity

/** Opens a messenger chat; without the messenger's app the link goes to any app, else a notice. */
class ChatIntentListener(
    private val activity: ContactDetailActivity,
    private val intent: Intent,
    private val protocol: String,
    private val kind: Int,
) : DetailAction {
    override fun invoke() {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Without the messenger's app, retry with no package so any app that handles the link
            // may open it.
            try {
                // Intent(intent) copies, so clearing the package leaves the stored intent
                // unchanged.
                activity.startActivity(Intent(intent).setPackage(null))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, "«$protocol» не установлен", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
