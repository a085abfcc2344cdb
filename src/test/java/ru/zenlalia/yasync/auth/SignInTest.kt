package ru.zenlalia.yasync.auth

import android.accounts.AccountManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.auth.SecureTokenStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.zenlalia.yasync.AppTest
import ru.zenlalia.yasync.R
import stubs.DiskServerStub
import stubs.LicenseServerStub
import stubs.YandexIdStub

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {
    /**
     * The stubs start with each test instance and are stopped in stopServers, so ports are free
     * for the next test.
     */
    private val id = YandexIdStub("anna@yandex.ru").start()
    private val license = LicenseServerStub().start()
    private val disk = DiskServerStub("token-good").start()

    @After
    fun stopServers() {
        id.stop(); license.stop(); disk.stop()
    }

    private fun signIn(code: String): YandexOAuthActivity {
        // The stub answers code "good" with token-good and code "bad" with HTTP 400.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("yasync://oauth?code=$code"))
        val activity = Robolectric.buildActivity(YandexOAuthActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 10_000
        // Stops at success (finishing) or failure (error shown), or after 10 s, and returns either
        // way so the assertions report what happened.
        while (!activity.isFinishing && activity.findViewById<View>(R.id.error_text).visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return activity
    }

    @Test
    fun codeFromTheRedirectSignsInCreatesTheAccountAndRestoresThePassword() {
        // The app password must be on the Disk stub before sign-in, which reads it back into the
        // token store.
        disk.file("app:/app_password.txt").writeText("secret-pass")
        val activity = signIn("good")
        assertTrue(activity.isFinishing)
        val app = RuntimeEnvironment.getApplication()
        val account = AccountManager.get(app).getAccountsByType("ru.zenlalia.yasync").single()
        assertEquals("anna@yandex.ru", account.name)
        assertEquals("token-good", AccountManager.get(app).peekAuthToken(account, "oauth"))
        val store = SecureTokenStore(app)
        assertEquals("token-good", store.getAccessToken())
        assertEquals("secret-pass", store.getAppPassword())
        // Sign-in makes exactly one licence call.
        assertEquals(listOf("authByEmail"), license.requests.map { it.getString("method") })
        // The default is true, so false here means sign-in wrote the refusal and did not just
        // leave the key unset.
        assertFalse(app.getSharedPreferences("yandexsync_license", 0).getBoolean("is_active", true))
    }

    @Test
    fun failedExchangeShowsItsError() {
        val activity = signIn("bad")
        assertFalse(activity.isFinishing)
        assertTrue(activity.findViewById<TextView>(R.id.error_text).text.contains("HTTP 400"))
        assertNull(SecureTokenStore(RuntimeEnvironment.getApplication()).getAccessToken())
    }

    @Test
    fun authenticatorOpensSignInOrHandsOutTheStoredToken() {
        val service = Robolectric.buildService(YandexAuthenticatorService::class.java).create().get()
        val authenticator = app.auth.YandexAccountAuthenticator(service)
        @Suppress("DEPRECATION")
        val intent = authenticator.addAccount(null, "ru.zenlalia.yasync", null, null, null).getParcelable<Intent>("intent")!!
        assertEquals(YandexOAuthActivity::class.java.name, intent.component!!.className)
        val account = android.accounts.Account("anna@yandex.ru", "ru.zenlalia.yasync")
        AccountManager.get(service).addAccountExplicitly(account, null, null)
        // Once a token is stored for the account, getAuthToken returns it as it is.
        AccountManager.get(service).setAuthToken(account, "oauth", "t1")
        assertEquals("t1", authenticator.getAuthToken(null, account, "oauth", null).getString("authtoken"))
    }

    @Test
    fun appPasswordScreenSavesAndDeletes() {
        val activity = Robolectric.buildActivity(DrateRixAuthWizardActivity::class.java).setup().get()
        val store = SecureTokenStore(activity)
        activity.findViewById<TextView>(R.id.password_input).text = "pass-1"
        activity.findViewById<View>(R.id.save_button).performClick()
        assertEquals("pass-1", store.getAppPassword())
        activity.findViewById<View>(R.id.delete_button).performClick()
        assertNull(store.getAppPassword())
    }
}
