package ru.zenlalia.yasync.license

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import license.LicenseManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.zenlalia.yasync.AppFixture
import ru.zenlalia.yasync.AppFixture.settle
import ru.zenlalia.yasync.AppTest
import stubs.LicenseServerStub

@RunWith(RobolectricTestRunner::class)
class LicenseActivityTest : AppTest() {
    private val app = AppFixture.start()
    /**
     * 99900 kopecks shows as 999.00 ₽; 365 and 500 come back in the tariff's detail line.
     */
    private val server = LicenseServerStub().start().apply {
        tariffs += JSONObject().put("id", 7).put("name", "Год").put("priceKopecks", 99900).put("periodDays", 365).put("maxContacts", 500)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Matches by prefix and returns the first hit in depth-first order.
     */
    private fun View.withText(text: String): TextView? = when {
        this is TextView && this.text.startsWith(text) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun Activity.view(text: String) = window.decorView.withText(text)!!

    @Test
    fun showsTheRefusedStatusAndTheTariffsThenSelectsClearsAndPays() {
        // The screen takes the email from here for both the check and the payment extras.
        app.getSharedPreferences("yandexsync_license", 0).edit().putString("user_email", "user@yandex.ru").apply()
        val activity = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()
        // Tariffs load in the background; the row appears only once they arrive.
        settle { activity.window.decorView.withText("Год — 999.00 ₽") != null }
        activity.view("🔄 Проверить лицензию").performClick()
        settle { activity.window.decorView.withText("❌") != null }
        assertEquals("❌ Лицензия не активна", activity.view("❌").text)
        activity.view("Год — 999.00 ₽").performClick()
        val title = activity.view("✅ Выбрано: Год — 999.00 ₽")
        assertEquals("📅 365 дней  •  👥 до 500 контактов", activity.view("📅").text)
        activity.view("Сбросить выбор").performClick()
        // Clearing hides the whole selection block, the title's parent, not only the title.
        assertEquals(View.GONE, (title.parent as View).visibility)
        // It is selected again because clearing dropped the earlier choice.
        activity.view("Год — 999.00 ₽").performClick()
        activity.view("💳 Оплатить").performClick()
        val payment = shadowOf(activity).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, payment.component!!.className)
        assertEquals(7, payment.getIntExtra("extra_tariff_id", 0))
        assertEquals("user@yandex.ru", payment.getStringExtra("extra_user_email"))
        // Opening payment does not make the licence active.
        assertFalse(get<LicenseManager>(LicenseManager::class.java).isActive())
    }

    @Test
    fun paymentOpensItsPageStaysPendingAndFinishesOnceTheServiceSaysPaid() {
        val intent = Intent(app, PaymentActivity::class.java).putExtra("extra_tariff_id", 7).putExtra("extra_user_email", "user@yandex.ru")
        val controller = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup()
        val activity = controller.get()
        activity.btnPay.performClick()
        // pendingCheck turns on once Pay has opened the payment page.
        settle { activity.pendingCheck }
        // The stub numbers the payment request 100.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("/pay/100"))
        // Returning to the screen starts a status check; the (1) below counts it.
        controller.pause().resume()
        settle { activity.statusText.text.startsWith("⏳") }
        assertEquals("⏳ Ожидание подтверждения оплаты... (1)", activity.statusText.text)
        assertEquals(100, server.requests.last { it.getString("method") == "checkPaymentStatus" }.getInt("paymentRequestId"))
        // The stub serves from its own thread, so the change is made under its lock.
        synchronized(server) { server.paymentRequests.single().put("status", "succeeded") }
        // Status is polled, so the longer wait gives the succeeded answer time to arrive.
        settle(10_000) { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Even a paid request leaves the manager inactive here.
        assertFalse(get<LicenseManager>(LicenseManager::class.java).isActive())
    }
}
