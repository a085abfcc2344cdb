/*
 * Turns a tapped contact into one of three actions, fixed by the constructor's action code:
 * opening the details screen by raw contact id, calling or dialing the primary phone, or copying
 * that phone to the clipboard with a toast. The handler is itself a function of ContactBrief, so
 * it can be passed wherever a click callback is expected.
 */
package app.contacts4

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast

import androidx.core.net.toUri

import app.contacts2.ContactBrief
import androidx.core.content.ContextCompat

import ru.zenlalia.yasync.ui.contactlist.ContactListActivity
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity

/**
 * Contact action from the list: 0 opens the details screen, 1 calls the
 * primary phone, any other value copies the phone to the clipboard.
 */
class ContactActionHandler(val activity: ContactListActivity, val action: Int) : (ContactBrief) -> Unit {
    override fun invoke(contact: ContactBrief) {
        when (action) {
            0 -> {
                val intent = Intent(activity, ContactDetailActivity::class.java).apply {
                    // The details screen receives only the raw contact id, under the
                    // "raw_contact_id" key.
                    putExtra("raw_contact_id", contact.rawContactId)
                }
                activity.startActivity(intent)
            }
            1 -> {
                // With no primary phone, the call branch returns without any message, unlike the
                // copy branch below, which shows a toast.
                val phone = contact.primaryPhone ?: return

                // The permission is checked on every tap and never requested here. Without it, the
                // user gets the dialer with the number filled in and must press call.
                val hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED

                if (hasPermission) {
                    // ACTION_CALL — звонит сразу
                    val callIntent = Intent(Intent.ACTION_CALL).apply {
                        data = "tel:$phone".toUri()
                    }
                    activity.startActivity(callIntent)
                } else {
                    // ACTION_DIAL — открывает номеронабиратель (без разрешения)
                    val dialIntent = Intent(Intent.ACTION_DIAL).apply {
                        data = "tel:$phone".toUri()
                    }
                    activity.startActivity(dialIntent)
                }
            }
            else -> {
                val phone = contact.primaryPhone
                // A phone made only of spaces counts as missing here, so it gets the no-number
                // toast.
                if (!phone.isNullOrBlank()) {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Номер телефона", phone)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(activity, "Номер скопирован: $phone", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(activity, "У контакта нет номера телефона", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
