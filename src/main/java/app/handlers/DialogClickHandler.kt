package app.handlers

import android.content.DialogInterface
import android.content.Intent
import android.provider.ContactsContract
import androidx.lifecycle.lifecycleScope
import app.calls.DialerFragment
import app.draterix.AccountPickerFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.zenlalia.yasync.auth.YandexOAuthActivity
import ru.zenlalia.yasync.settings.SettingsActivity
import ru.zenlalia.yasync.ui.edit.ContactEditActivity

/**
 * A dialog button or list item: 2 goes to Yandex sign-in, 3 marks every contact of the account
 * for upload and syncs, 4 puts a swiped call row back, 5 picks the photo source in the editor.
 */
class DialogClickHandler(private val kind: Int, private val target: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            2 -> {
                val fragment = target as AccountPickerFragment
                fragment.startActivity(Intent(fragment.requireContext(), YandexOAuthActivity::class.java))
            }
            3 -> {
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch {
                    // The provider update blocks, so it runs on the IO dispatcher, off the main
                    // thread.
                    withContext(Dispatchers.IO) {
                        // DIRTY = 1 on every raw contact of the account makes the next sync treat
                        // each as a local edit and upload it.
                        val values = android.content.ContentValues().apply { put(ContactsContract.RawContacts.DIRTY, 1) }
                        val uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()
                        activity.contentResolver.update(uri, values, "${ContactsContract.RawContacts.ACCOUNT_TYPE} = ?", arrayOf("ru.zenlalia.yasync"))
                    }
                    // startSync runs only after the IO block returns, so the sync sees every flag
                    // already written.
                    activity.controller.startSync()
                }
            }
            4 -> (target as DialerFragment).resetState()
            else -> {
                val activity = target as ContactEditActivity
                // Item 0 is the gallery; any other item opens the camera.
                if (which == 0) activity.galleryLauncher.launch("image/*") else activity.cameraLauncher.launch(null)
            }
        }
    }
}
