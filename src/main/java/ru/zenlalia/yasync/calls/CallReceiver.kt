package ru.zenlalia.yasync.calls

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.telephony.TelephonyManager
import app.admin.KoinLazyProvider
import app.settings.SettingsController
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent

/**
 * Records calls while the "record calls" setting is on: recording starts when a call is picked
 * up and stops when the line is idle again; files go to the app's "calls" folder.
 */
class CallReceiver : BroadcastReceiver(), KoinComponent {
    private val settings = lazy(LazyThreadSafetyMode.SYNCHRONIZED, KoinLazyProvider(3, this))

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            TelephonyManager.EXTRA_STATE_OFFHOOK -> {
                val controller = settings.value as SettingsController
                if (recorder != null || !runBlocking { controller.settingsFlow.first().recordCalls }) return
                val dir = File(context.filesDir, "calls").apply { mkdirs() }
                recorder = MediaRecorder().apply {
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    setOutputFile(File(dir, "call_${System.currentTimeMillis()}.m4a").path)
                    prepare()
                    start()
                }
            }
            TelephonyManager.EXTRA_STATE_IDLE -> recorder?.run {
                stop()
                release()
                recorder = null
            }
        }
    }

    companion object {
        private var recorder: MediaRecorder? = null
    }
}
