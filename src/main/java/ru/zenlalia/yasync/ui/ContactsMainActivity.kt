/*
 * Hosts the main tabbed screen. On creation it inflates the view binding and checks the listed
 * runtime permissions, then either requests the missing ones under request code 1001 or builds the
 * UI at once. The permission result callback builds the UI for that same request code, so setupUi
 * is reached either directly from onCreate or after the request completes.
 */
package ru.zenlalia.yasync.ui

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import draterix.MainPagerAdapter
import com.google.android.material.tabs.TabLayoutMediator
import app.handlers.ActionClickListener
import app.handlers.ActionDispatcher
import history.FabPageCallback
import ru.zenlalia.yasync.databinding.ActivityContactsMainBinding
import tabs.TabTitleStrategy

class ContactsMainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before anything else reads it, so setupUi must not run before onCreate.
     */
    lateinit var binding: ActivityContactsMainBinding

    companion object {
        /**
         * Exposes the array to Java callers as a static field rather than through a getter.
         */
        @JvmField
        val REQUIRED_PERMISSIONS = arrayOf(
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.GET_ACCOUNTS,
            android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.WRITE_CALL_LOG,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContactsMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Keeps only the permissions not yet granted. For example, if contact access is granted
        // but call-log access is not, only the two call-log permissions are requested.
        val missingPermissions = REQUIRED_PERMISSIONS.filter {
            ActivityCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missingPermissions.isNotEmpty()) {
            // The request is asynchronous, so UI setup is deferred to onRequestPermissionsResult,
            // which must check the same 1001 code.
            ActivityCompat.requestPermissions(this, missingPermissions.toTypedArray(), 1001)
        } else {
            setupUi()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results carrying any other request code leave the UI unbuilt.
        if (requestCode == 1001) {
            // An empty grantResults array, as after an interrupted request, counts as not granted.
            val allGranted = grantResults.isNotEmpty() &&
                grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (allGranted) {
                setupUi()
            } else {
                // Интерфейс показывается и без части разрешений
                setupUi()
            }
        }
    }

    fun setupUi() {
        // The adapter has to be set before TabLayoutMediator.attach, which needs an adapter on the
        // pager to create the tabs.
        binding.pager.adapter = MainPagerAdapter(this, 1)

        TabLayoutMediator(binding.tabLayout, binding.pager, TabTitleStrategy(16)).attach()

        // По умолчанию открываем вторую вкладку (index=1)
        binding.pager.setCurrentItem(1, false)

        binding.pager.registerOnPageChangeCallback(FabPageCallback(2, this))

        binding.toolbar.setOnMenuItemClickListener(ActionDispatcher(7, this))

        binding.fab.setOnClickListener(ActionClickListener(11, this))
    }
}
