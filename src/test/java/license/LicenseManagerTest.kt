package license

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppTest
import stubs.LicenseServerStub

@RunWith(RobolectricTestRunner::class)
class LicenseManagerTest : AppTest() {
    private val server = LicenseServerStub().start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun signInRecordsTheRefusedLicenceAndATamperedCacheStaysInactive() = runBlocking {
        val app = AppFixture.start()
        val manager = GlobalContext.get().get<LicenseManager>()
        // The stub refuses the licence, but sign-in still keeps the email and passes the OAuth
        // token on as yandexToken.
        val status = manager.authByEmail("user@yandex.ru", "oauth-token")
        assertFalse(status.isActive)
        assertEquals("Лицензия не активна", status.message)
        assertEquals("user@yandex.ru", manager.getUserEmail())
        assertEquals("oauth-token", server.requests.single().getString("yandexToken"))
        assertFalse(manager.isActive())
        // A bare is_active flag written into the licence preferences must not make a fresh manager
        // report active.
        app.getSharedPreferences("yandexsync_license", Context.MODE_PRIVATE).edit().putBoolean("is_active", true).apply()
        assertFalse(LicenseManager(app, ServerLicenseProvider()).isActive())
    }

    @Test
    fun checkFallsBackToTheCacheWhenTheServerIsGone() = runBlocking {
        val app = AppFixture.start()
        val manager = GlobalContext.get().get<LicenseManager>()
        assertEquals("Лицензия не активна", manager.checkActivation("user@yandex.ru").message)
        // Once the server is stopped, the check can only use the cache, and a cache holding
        // max_contacts gives a different message from the server's refusal.
        server.stop()
        app.getSharedPreferences("yandexsync_license", Context.MODE_PRIVATE).edit().putInt("max_contacts", 500).apply()
        assertEquals("Требуется проверка лицензии", manager.checkActivation("user@yandex.ru").message)
    }
}
