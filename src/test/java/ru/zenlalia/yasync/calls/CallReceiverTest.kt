package ru.zenlalia.yasync.calls

import android.content.Intent
import android.media.MediaRecorder
import android.os.Looper
import android.telephony.TelephonyManager
import app.settings.SettingsController
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaRecorder
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppTest
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CallReceiverTest : AppTest() {
    private val app = AppFixture.start()

    /**
     * The broadcast is only delivered when the main looper runs, so idling makes the receiver
     * finish before the next assertion.
     */
    private fun phone(state: String) {
        app.sendBroadcast(Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aCallIsRecordedIntoTheAppsFilesOnlyWhileTheSettingIsOn() {
        // With the setting still off, going off-hook must start no recorder.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertNull(CallReceiver.recorder)
        // Hanging up first makes the next off-hook a new call, seen after the setting is on.
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        runBlocking { GlobalContext.get().get<SettingsController>().setRecordingEnabled(true) }
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        // The recorder is held on the class, so the hang-up broadcast, handled by another receiver
        // instance, can reach it.
        val recorder = shadowOf(CallReceiver.recorder!!)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.state)
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.audioSource)
        assertTrue(File(recorder.outputPath).startsWith(app.filesDir))
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        // Hanging up both releases the recorder and clears the field, so a later call starts
        // fresh.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.state)
        assertNull(CallReceiver.recorder)
    }
}
