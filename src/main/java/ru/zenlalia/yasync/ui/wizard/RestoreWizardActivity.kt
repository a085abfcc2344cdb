package ru.zenlalia.yasync.ui.wizard

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.draterix.KoinServiceGetter
import app.draterix.RestoreContactsTask
import app.draterix.loadBackupsTask
import app.handlers.ActionClickListener
import app.metadata.VCardConverter
import contacts.ContactStore
import disk.CloudProvider
import disk.FileInfo
import kotlinx.coroutines.launch

/** Restores contacts from a vCard backup on Yandex Disk: the list of backups, then the restore of the one tapped. */
class RestoreWizardActivity : AppCompatActivity() {
    /**
     * Each service is looked up on first use. SYNCHRONIZED makes the lookup run at most once, even
     * if threads race for it.
     */
    val cloudProvider = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { KoinServiceGetter(this, 0)() as CloudProvider }
    val vCardConverter = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { KoinServiceGetter(this, 1)() as VCardConverter }
    val contactStore = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { KoinServiceGetter(this, 2)() as ContactStore }
    lateinit var viewAnimator: ViewAnimator
    lateinit var rvBackups: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var tvRestoreStatus: TextView
    lateinit var progressRestore: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is built in code rather than from a layout. setPadding takes pixels, not dp.
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 24, 24, 24) }
        root.addView(TextView(this).apply { text = "📥 Восстановление из бэкапа"; textSize = 20f })
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        progressBar = ProgressBar(this)
        rvBackups = RecyclerView(this).apply { layoutManager = LinearLayoutManager(this@RestoreWizardActivity) }
        list.addView(progressBar)
        list.addView(rvBackups)
        val restore = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        tvRestoreStatus = TextView(this).apply { textSize = 16f }
        // The horizontal style gives a bar that can show a fraction done. A plain ProgressBar is
        // only a spinner.
        progressRestore = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        restore.addView(tvRestoreStatus)
        restore.addView(progressRestore)
        // Child 0 is the backup list and is shown first. Child 1 is the restore status, so
        // switching pages goes by this add order.
        viewAnimator = ViewAnimator(this).apply { addView(list); addView(restore) }
        val close = Button(this).apply { text = "Закрыть"; setOnClickListener(ActionClickListener(2, this@RestoreWizardActivity)) }
        root.addView(close)
        // The close button is added above the animator, so it stays visible on both pages.
        root.addView(viewAnimator)
        setContentView(root)
        // lifecycleScope cancels the backup load if the activity is destroyed before it finishes.
        lifecycleScope.launch { loadBackupsTask(this@RestoreWizardActivity) }
    }

    suspend fun downloadAndRestore(file: FileInfo) = RestoreContactsTask(this, file).run()
}
