package ru.zenlalia.yasync.calls

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.util.Log
import app.admin.KoinLazyProvider
import app.settings.SettingsController
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent

/** Phone state changes, noted while the "record calls" setting is on; the code holds no recorder. */
class CallReceiver : BroadcastReceiver(), KoinComponent {
    private val settings = lazy(LazyThreadSafetyMode.SYNCHRONIZED, KoinLazyProvider(3, this))

    override fun onReceive(context: Context, intent: Intent) {
        val controller = settings.value as SettingsController
        if (runBlocking { controller.settingsFlow.first().recordCalls }) {
            Log.d("CallReceiver", "Звонок: ${intent.getStringExtra(TelephonyManager.EXTRA_STATE)}")
        }
    }
}
