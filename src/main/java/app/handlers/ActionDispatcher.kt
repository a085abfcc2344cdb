package app.handlers

import android.content.ContentValues
import android.content.Intent
import android.provider.ContactsContract
import android.widget.EditText
import app.contacts.ContactRepository
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.contacts3.CallLogDialogListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.zenlalia.yasync.R
import ru.zenlalia.yasync.license.LicenseActivity
import ru.zenlalia.yasync.settings.SettingsActivity
import ru.zenlalia.yasync.settings.SyncLogActivity
import ru.zenlalia.yasync.ui.ContactsMainActivity
import ru.zenlalia.yasync.ui.importui.ImportActivity
import ru.zenlalia.yasync.ui.tags.TagCloudActivity
import ru.zenlalia.yasync.ui.tags.TagContactsActivity
import ru.zenlalia.yasync.ui.trash.TrashActivity
import java.io.File

/** Toolbar menus: 0 renames or deletes a tag, 6 clears the sync log, 7 is the main screen's menu. */
class ActionDispatcher(private val kind: Int, private val target: Any) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            0 -> {
                val activity = target as TagContactsActivity
                val resolver = activity.contentResolver
                // Tags are data rows of the app's MIME type with the name in DATA1, so this
                // matches the tag on every contact.
                val where = "${ContactsContract.Data.MIMETYPE} = ? AND ${ContactsContract.Data.DATA1} = ?"
                val args = arrayOf(ContactRepository.TAG_MIME_TYPE, activity.tagName)
                when (item.itemId) {
                    R.id.action_delete_tag -> {
                        // Deletes the tag from all contacts at once; the screen then closes, since
                        // its tag no longer exists.
                        resolver.delete(ContactsContract.Data.CONTENT_URI, where, args)
                        activity.finish()
                    }
                    R.id.action_rename_tag -> {
                        val input = EditText(activity).apply { setText(activity.tagName) }
                        MaterialAlertDialogBuilder(activity)
                            .setTitle(item.title)
                            .setView(input)
                            .setPositiveButton("Сохранить") { _, _ ->
                                val name = input.text.toString().trim()
                                // A blank name does nothing; a name another tag already uses
                                // merges the two.
                                if (name.isNotEmpty()) {
                                    val values = ContentValues().apply { put(ContactsContract.Data.DATA1, name) }
                                    // args still holds the name read before the dialog opened, so
                                    // rows with the old name are renamed.
                                    resolver.update(ContactsContract.Data.CONTENT_URI, values, where, args)
                                    // The screen is reopened under the new name, as this one was
                                    // opened for the old one.
                                    activity.startActivity(Intent(activity, TagContactsActivity::class.java).putExtra("tag_name", name))
                                    activity.finish()
                                }
                            }
                            .setNegativeButton("Отмена", null)
                            .show()
                    }
                    else -> return false
                }
                return true
            }
            6 -> {
                val activity = target as SyncLogActivity
                if (item.itemId != R.id.action_clear_log) return false
                // Deleting a missing file just returns false, so clearing an empty log still
                // succeeds.
                File(activity.filesDir, "sync_log.txt").delete()
                activity.binding.textLog.text = "Журнал пуст"
                return true
            }
            else -> {
                val activity = target as ContactsMainActivity
                val screen: Class<*> = when (item.itemId) {
                    R.id.action_tag_cloud -> TagCloudActivity::class.java
                    R.id.action_trash -> TrashActivity::class.java
                    R.id.action_import -> ImportActivity::class.java
                    R.id.action_license -> LicenseActivity::class.java
                    R.id.action_settings -> SettingsActivity::class.java
                    // These two ask first and return at once; only the other items reach
                    // startActivity below.
                    R.id.action_clear_call_log, R.id.action_remove_duplicates -> {
                        val clear = item.itemId == R.id.action_clear_call_log
                        MaterialAlertDialogBuilder(activity)
                            .setTitle(item.title)
                            .setMessage(if (clear) "Удалить все записи журнала звонков?" else "Удалить повторяющиеся контакты?")
                            .setPositiveButton("Да", CallLogDialogListener(activity, if (clear) 0 else 1))
                            .setNegativeButton("Отмена", null)
                            .show()
                        return true
                    }
                    else -> return false
                }
                activity.startActivity(Intent(activity, screen))
                return true
            }
        }
    }
}
