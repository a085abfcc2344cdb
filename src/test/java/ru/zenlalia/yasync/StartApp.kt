package ru.zenlalia.yasync

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.contacts.ContactRepository
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import ru.zenlalia.yasync.ui.ContactsMainActivity
import stubs.ContactsServerStub
import stubs.DiskServerStub
import stubs.LicenseServerStub
import stubs.YandexIdStub
import java.io.File

/**
 * The start command (see README): App is created from the manifest, the stand-ins of stubs/ are
 * registered or started on this machine (with a few contacts, tariffs, users and a payment request in
 * them) and the app's account is added; then the launcher activity,
 * or the one named by -Dstart.activity with -Dstart.extras=key=value,... and -Dstart.data=<uri>,
 * opens as a user would
 * see it. The screen is saved to target/screen.png and the texts it shows are printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Permissions, the account and the contacts provider are in place before any stub or
        // activity runs.
        val app = AppFixture.start()
        YandexIdStub("user@yandex.ru").start()
        LicenseServerStub().start().apply {
            // Prices are in kopecks, so 19900 is shown as 199.00 ₽.
            tariffs += JSONObject().put("id", 1).put("name", "Месяц").put("priceKopecks", 19900).put("periodDays", 30).put("maxContacts", 1000)
            // Users get ids 1, 2 and 3 in list order, and the payment request below points at id
            // 2.
            listOf("anna" to "active", "boris" to "blocked", "vera" to "trial").forEachIndexed { i, (name, status) ->
                users += JSONObject().put("id", i + 1).put("email", "$name@yandex.ru").put("displayName", name).put("status", status)
                    .put("registeredAt", "2026-12-0${i + 1}").put("lastCheckAt", JSONObject.NULL).put("tariffId", JSONObject.NULL)
            }
            paymentRequests += JSONObject().put("id", 11).put("userId", 2).put("tariffId", 1).put("tariffName", "Месяц")
                .put("email", "boris@yandex.ru").put("status", "pending").put("amountKopecks", 19900).put("createdAt", "2026-12-10")
        }
        // Inserts go through the provider stub registered by AppFixture.start().
        val repo = ContactRepository(app)
        repo.insertRawContact(AppFixture.contact("Анна", "Смирнова", "+79120003344", email = "anna@example.ru", tags = listOf("Работа"), favorite = true))
        repo.insertRawContact(AppFixture.contact("Борис", "Петров", "+79125556677", tags = listOf("Семья")))
        repo.insertRawContact(AppFixture.contact("Вера", null, "+79127778899", favorite = true))
        DiskServerStub("token-start").start()
        ContactsServerStub("user@yandex.ru", "app-pass").start()
        // A missing or blank property falls back to the main screen.
        val name = System.getProperty("start.activity").orEmpty().ifBlank { ContactsMainActivity::class.java.name }
        val intent = Intent(app, Class.forName(name))
        System.getProperty("start.data").orEmpty().ifBlank { null }?.let { intent.data = android.net.Uri.parse(it) }
        // Entries without '=' are dropped, and limit 2 keeps later '=' in the value: "a=b=c" gives
        // key a, value "b=c". A value of all digits becomes a Long extra, and anything else a
        // String.
        System.getProperty("start.extras").orEmpty().split(',').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            value.toLongOrNull()?.let { number -> intent.putExtra(key, number) } ?: intent.putExtra(key, value)
        }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<android.app.Activity>, intent).setup().get()
        // Background work (network calls of the stand-ins) gets two seconds to reach the screen.
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(40) }
        val root = activity.window.decorView
        // This uses the same 720×1280 as AppFixture.layout, so the picture matches what the tests
        // lay out.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        // Real pixels are only drawn because the class runs in NATIVE graphics mode.
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and writing fails if target/ does not
        // exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${activity.javaClass.simpleName}: target/screen.png")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        // Views that are GONE or INVISIBLE are skipped together with everything inside them.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
