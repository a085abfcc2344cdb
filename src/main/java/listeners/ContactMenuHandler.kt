/*
 * Serves as both an activity-result callback and a toolbar menu listener for the contact detail
 * screen, with kind choosing how a result is read. Results from the edit screen may replace the
 * shown raw contact id, while picked images and captured bitmaps are handed to the activity's
 * savePhoto. Menu items open the edit screen, ask before deleting through a ContactDialogListener
 * in mode 0, or toggle the favourite flag. The toggle keeps the starred column, a tag data row and
 * the in-memory contact in step.
 */
package listeners

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.Toolbar
import app.contacts2.ContactFull
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity
import ru.zenlalia.yasync.ui.edit.ContactEditActivity

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.view.MenuItem

class ContactMenuHandler(
    private val activity: ContactDetailActivity,
    private val kind: Int
) : ActivityResultCallback<Any?>, Toolbar.OnMenuItemClickListener {
    override fun onActivityResult(result: Any?) {
        // 1: result of the edit screen, 2: picked image uri, otherwise: captured photo bitmap
        when (kind) {
            1 -> {
                // Kind 1 expects the launcher to deliver an ActivityResult; other kinds expect a
                // Uri or a Bitmap.
                val resultAny = result as ActivityResult
                if (resultAny.resultCode == Activity.RESULT_OK) {
                    // A missing intent or extra yields 0, which leaves rawContactId unchanged.
                    val rawContactId = resultAny.data?.getLongExtra("raw_contact_id", 0L) ?: 0L
                    if (rawContactId > 0) {
                        activity.rawContactId = rawContactId
                    }
                }
            }
            2 -> {
                val uri = result as Uri?
                if (uri != null) {
                    try {
                        // Errors from opening or decoding the stream fall through to the snackbar
                        // in the catch.
                        val stream = activity.getContentResolver().openInputStream(uri)
                        if (stream != null) {
                            val bitmap = BitmapFactory.decodeStream(stream)
                            stream.close()
                            // decodeStream gives null for data it cannot decode, and then nothing
                            // is saved and no message appears.
                            if (bitmap != null) {
                                activity.savePhoto(bitmap)
                            }
                        }
                    } catch (e: Exception) {
                        Snackbar.make(activity.binding.root, "Ошибка загрузки фото", Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
            else -> {
                val bitmap = result as Bitmap?
                if (bitmap != null) {
                    // A null bitmap means no photo came back, so nothing is saved.
                    activity.savePhoto(bitmap)
                }
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Each branch is keyed on a fixed menu resource id; ids not listed return false.
        when (item.getItemId()) {
            2131296323 -> {
                val editIntent = Intent(activity, ContactEditActivity::class.java)
                // The edit screen receives the current raw contact id under the same extra key
                // that kind 1 reads back.
                editIntent.putExtra("raw_contact_id", activity.rawContactId)
                activity.pickImageLauncher.launch(editIntent)
            }
            2131296320 -> {
                val dialog = MaterialAlertDialogBuilder(activity)
                dialog.setTitle("Удалить контакт?")
                dialog.setMessage("Контакт «" + activity.contact?.displayName + "» будет полностью удалён со всех аккаунтов на этом устройстве.")
                // Only the positive button acts; ContactDialogListener in mode 0 performs the
                // deletion and finishes the activity.
                dialog.setPositiveButton("Удалить", ContactDialogListener(activity, 0))
                dialog.setNegativeButton("Отмена", null)
                dialog.show()
            }
            2131296325 -> {
                // With no contact loaded the click is consumed and nothing changes.
                val contact = activity.contact ?: return true
                // A null isFavorite counts as not favourite, so the first toggle sets it.
                val isFav = contact.isFavorite == true
                val new = !isFav
                val repo = activity.repo
                val cv = ContentValues().apply {
                    put("starred", if (new) 1 else 0)
                }
                // When the preference is unset it defaults to true, so the starred update then
                // goes through the sync-adapter URI.
                val uri = if (repo.context.getSharedPreferences("contacts_settings", Context.MODE_PRIVATE).getBoolean("system_sync_mode", true)) {
                    RawContacts.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()
                } else {
                    RawContacts.CONTENT_URI
                }
                val rawContactId = contact.rawContactId
                // Writes starred to the single raw contact row matching rawContactId.
                repo.contentResolver.update(uri, cv, "_id = ?", arrayOf(rawContactId.toString()))
                // Adding the favourite sets a tag through the repository; removing it deletes the
                // tag rows whose mimetype and data1 value match.
                if (new) {
                    repo.addTag(rawContactId, "Избранное")
                } else {
                    repo.contentResolver.delete(
                        Data.CONTENT_URI,
                        "raw_contact_id = ? AND mimetype = ? AND data1 = ?",
                        arrayOf(rawContactId.toString(), "vnd.android.cursor.item/vnd.ru.zenlalia.yasync.tag", "Избранное")
                    )
                }
                // Rebuilds the contact with every field copied except the favourite flag, so the
                // shown state matches the stored one.
                activity.contact =
                    ContactFull(
                        contact.rawContactId,
                        contact.contactId,
                        contact.displayName,
                        contact.photoUri,
                        new,
                        contact.namePrefix,
                        contact.givenName,
                        contact.middleName,
                        contact.familyName,
                        contact.nameSuffix,
                        contact.phones,
                        contact.emails,
                        contact.organization,
                        contact.addresses,
                        contact.websites,
                        contact.note,
                        contact.nickname,
                        contact.events,
                        contact.ims,
                        contact.relations,
                        contact.groupIds,
                        contact.tags,
                        contact.accountName,
                        contact.accountType
                    )
                // The icon follows the new state, so the next click toggles back.
                item.setIcon(if (new) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
                val message = if (new) "Добавлен в избранное" else "Убран из избранного"
                Snackbar.make(activity.binding.root, message, Snackbar.LENGTH_SHORT).show()
            }
            else -> return false
        }
        // Returning true marks the item as handled.
        return true
    }
}
