package license

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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
        val status = manager.authByEmail("user@yandex.ru", "oauth-token")
        assertFalse(status.isActive)
        assertEquals("Лицензия не активна", status.message)
        assertEquals("user@yandex.ru", manager.getUserEmail())
        assertEquals("oauth-token", server.requests.single().getString("yandexToken"))
        assertFalse(manager.isActive())
        app.getSharedPreferences("yandexsync_license", Context.MODE_PRIVATE).edit().putBoolean("is_active", true).apply()
        assertFalse(LicenseManager(app, ServerLicenseProvider()).isActive())
    }

    @Test
    fun checkFallsBackToTheCacheWhenTheServerIsGoneAndTariffsComeFromTheServer() = runBlocking {
        AppFixture.start()
        server.tariffs += JSONObject().put("id", 1).put("name", "Год").put("priceKopecks", 99900).put("periodDays", 365)
        server.tariffs += JSONObject().put("id", 2).put("name", "Старый").put("isActive", false)
        assertEquals(listOf("Год"), ServerLicenseProvider().fetchTariffs().map { it.name })
        val manager = GlobalContext.get().get<LicenseManager>()
        manager.checkActivation("user@yandex.ru")
        server.stop()
        assertFalse(manager.checkActivation("user@yandex.ru").isActive)
    }
}
