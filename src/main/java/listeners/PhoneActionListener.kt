package listeners

import android.content.Intent
import android.view.View
import androidx.core.net.toUri
import app.contacts2.PhoneEntry
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity

/** The detail screen's call (0) and SMS (1) buttons for the contact's first phone. */
class PhoneActionListener(
    private val activity: ContactDetailActivity,
    private val phone: PhoneEntry,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val clean = phone.number.filter { it.isDigit() || it == '+' }
        when (kind) {
            0 -> activity.callPhone(clean)
            else -> activity.startActivity(Intent(Intent.ACTION_SENDTO, "smsto:$clean".toUri()))
        }
    }
}
