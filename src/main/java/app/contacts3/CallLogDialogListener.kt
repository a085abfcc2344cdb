/*
 * Handles a click in a dialog on the contacts main activity, with the action chosen by the mode
 * given at construction. Mode 0 clears the call log and reports success with a snackbar and a
 * local broadcast. Any other mode locks orientation, keeps the screen on and shows a progress
 * dialog, then starts DedupContactsTask on the main dispatcher with that dialog.
 */
package app.contacts3

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.provider.CallLog
import android.view.WindowManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ru.zenlalia.yasync.ui.ContactsMainActivity
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

class CallLogDialogListener(private val activity: ContactsMainActivity, private val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                // Without WRITE_CALL_LOG granted, the click is ignored and the user gets no
                // message.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) return
                // A null selection and null arguments match every row, so the count is the number
                // of entries removed.
                val deleted = activity.contentResolver.delete(CallLog.Calls.CONTENT_URI, null, null)
                // An already empty log returns 0, so no snackbar or broadcast is sent.
                if (deleted > 0) {
                    Snackbar.make(activity.binding.root, "Журнал очищен", Snackbar.LENGTH_SHORT).show()
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("com.example.yasync.CALL_LOG_CLEARED"))
                }
            }
            else -> {
                // Lock the current orientation and keep the screen on while the task runs
                activity.requestedOrientation = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                val dialog = ProgressDialog(activity)
                dialog.setTitle("Удаление дубликатов")
                dialog.setMessage("Подключение к серверу...")
                dialog.isIndeterminate = false
                dialog.max = 100
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                // Cannot be dismissed by the user, and nothing here closes it, clears the screen
                // flag or unlocks orientation.
                dialog.setCancelable(false)
                dialog.show()
                // DedupContactsTask is passed as the coroutine block, so it runs on the main
                // thread with the activity and dialog.
                CoroutineScope(Dispatchers.Main).launch(block = DedupContactsTask(activity, dialog))
            }
        }
    }
}
