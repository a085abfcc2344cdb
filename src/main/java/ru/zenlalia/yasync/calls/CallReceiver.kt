package ru.zenlalia.yasync.calls

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.telephony.TelephonyManager
import android.util.Log
import app.admin.KoinLazyProvider
import app.settings.SettingsController
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent

/** Records each call from the microphone into the app's files while the "record calls" setting is on. */
class CallReceiver : BroadcastReceiver(), KoinComponent {
    companion object {
        /** The recording of the call under way; the receiver object itself lives for one broadcast only. */
        internal var recorder: MediaRecorder? = null
    }

    private val settings = lazy(LazyThreadSafetyMode.SYNCHRONIZED, KoinLazyProvider(3, this))

    override fun onReceive(context: Context, intent: Intent) {
        val controller = settings.value as SettingsController
        val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
        if (runBlocking { controller.settingsFlow.first().recordCalls }) {
            Log.d("CallReceiver", "Звонок: $state")
            if (state == TelephonyManager.EXTRA_STATE_OFFHOOK && recorder == null) {
                val folder = File(context.filesDir, "recordings").apply { mkdirs() }
                recorder = MediaRecorder().apply {
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    setOutputFile(File(folder, "call_${System.currentTimeMillis()}.m4a").path)
                    prepare()
                    start()
                }
            }
        }
        if (state == TelephonyManager.EXTRA_STATE_IDLE) {
            recorder?.run { stop(); release() }
            recorder = null
        }
    }
}
