/*
 * Builds the sync-log screen and starts loading the log in the background. onCreate inflates the
 * layout and looks up the toolbar and the text view, wraps them in a SyncLogBinding, and attaches
 * click handlers for navigation and menu items. It then starts LoadSyncLogTask on the IO
 * dispatcher.
 */
package ru.zenlalia.yasync.settings

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.android.material.appbar.MaterialToolbar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.handlers.ActionClickListener
import app.handlers.ActionDispatcher
import app.calllog.SyncLogBinding
import app.settings.LoadSyncLogTask

class SyncLogActivity : AppCompatActivity() {

    /**
     * Assigned only in onCreate, once both views are found; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: SyncLogBinding

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131492903, null, false)
        // ID of the view being looked up, reported if it is missing
        var missingId = 2131296877
        val toolbar = view.findViewById<MaterialToolbar>(missingId)
        if (toolbar != null) {
            // missingId moves to the next ID before each lookup, so the exception below names the
            // view that was actually absent.
            missingId = 2131296932
            val logText = view.findViewById<TextView>(missingId)
            if (logText != null) {
                val root = view as LinearLayout
                binding = SyncLogBinding(root, toolbar, logText, 7)

                setContentView(root)

                binding.toolbar.setNavigationOnClickListener(ActionClickListener(10, this))
                binding.toolbar.setOnMenuItemClickListener(ActionDispatcher(6, this))

                // lifecycleScope cancels the load when the activity is destroyed, and
                // Dispatchers.IO keeps it off the main thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    LoadSyncLogTask(this@SyncLogActivity)()
                }
                return
            }
        }
        // This is reached only when one of the two lookups returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
