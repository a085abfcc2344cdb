/*
 * Handles dialog button clicks on the contact detail screen. In mode 0 it flags every raw contact
 * aggregated with the current one as deleted, then closes the screen. Otherwise the clicked item
 * picks an image, takes a photo or removes the stored photo rows. Deletion first reads the
 * aggregate contact_id of the shown raw contact, then updates each raw contact in that aggregate.
 * Raw contacts of the app's own account type go through the sync-adapter URI, and their ids are
 * appended to the repository's trash set.
 */
package listeners

import android.content.ContentValues
import android.content.DialogInterface
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.util.Log
import com.google.android.material.snackbar.Snackbar

import ru.zenlalia.yasync.ui.detail.ContactDetailActivity

import java.util.LinkedHashSet

class ContactDialogListener(
    private val activity: ContactDetailActivity,
    private val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Mode 0 confirms deleting the contact, any other mode handles the photo options
        when (mode) {
            0 -> {
                val repo = activity.repo
                val rawContactId = activity.rawContactId
                // This looks up the aggregate contact_id of the current raw contact.
                val contactId = repo.contentResolver.query(
                    RawContacts.CONTENT_URI,
                    arrayOf("contact_id"),
                    "_id = ?",
                    arrayOf(rawContactId.toString()),
                    null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getLong(0) else null
                }
                // A missing row or a zero id skips all updates, but the activity still finishes
                // below.
                if (contactId != null && contactId != 0L) {
                    repo.contentResolver.query(
                        RawContacts.CONTENT_URI,
                        arrayOf("_id", "account_type"),
                        "contact_id = ?",
                        arrayOf(contactId.toString()),
                        null
                    )?.use { cursor ->
                        while (cursor.moveToNext()) {
                            val rawId = cursor.getLong(0)
                            val accountType = cursor.getString(1) ?: ""
                            val cv = ContentValues()
                            // Every raw contact gets the same deleted value; only the URI used
                            // depends on the account type.
                            cv.put("deleted", 1)
                            // Own-account raw contacts are deleted as sync adapter and their ids recorded
                            if (accountType == "ru.zenlalia.yasync") {
                                val uri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()
                                val res = repo.contentResolver.update(uri, cv, "_id = ?", arrayOf(rawId.toString()))
                                if (res > 0) {
                                    // The stored trash ids are copied, rawId is appended and the
                                    // set is saved back. This runs only when the update changed a
                                    // row, and LinkedHashSet keeps order and ignores a repeated
                                    // id.
                                    val trash = LinkedHashSet(repo.getTrashIds())
                                    trash.add(rawId)
                                    repo.saveTrashIds(trash)
                                }
                            } else {
                                repo.contentResolver.update(RawContacts.CONTENT_URI, cv, "_id = ?", arrayOf(rawId.toString()))
                            }
                        }
                    }
                }
                // Runs whether or not any raw contact was updated.
                activity.finish()
            }
            else -> {
                // which is the position of the clicked item in the photo options list.
                when (which) {
                    0 -> activity.pickLauncher.launch("image/*")
                    1 -> activity.takePhotoLauncher.launch(null)
                    2 -> {
                        val repo = activity.repo
                        val id = activity.rawContactId
                        try {
                            // Removes only the photo data rows of this raw contact; a failure is
                            // logged and does not stop the refresh below.
                            repo.contentResolver.delete(Data.CONTENT_URI, "raw_contact_id = ? AND mimetype = ?", arrayOf(id.toString(), "vnd.android.cursor.item/photo"))
                            Log.d("ContactRepo", "Фото контакта $id удалено")
                        } catch (e: Exception) {
                            Log.e("ContactRepo", "Ошибка удаления фото контакта $id", e)
                        }
                        // The screen is reloaded and the snackbar shown even if the delete threw.
                        activity.populateContact()
                        Snackbar.make(activity.binding.root, "Фото удалено", Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
