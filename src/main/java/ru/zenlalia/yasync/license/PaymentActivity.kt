package ru.zenlalia.yasync.license

import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.admin.KoinLazyProvider
import app.admin.RequestClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import license.PaymentStatusPoller
import license.ServerLicenseProvider

/** Pays for one tariff: creates the payment, opens its page, then polls its status on return. */
class PaymentActivity : AppCompatActivity() {
    internal val lazyValue = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { KoinLazyProvider(5, this)() as ServerLicenseProvider }
    internal val licenseProvider: ServerLicenseProvider get() = lazyValue.value
    val scope: CoroutineScope get() = lifecycleScope
    lateinit var statusText: TextView
    lateinit var btnPay: Button
    val cyanColor = Color.rgb(0x00, 0x97, 0xA7)
    val accentColor = Color.rgb(0xE6, 0x51, 0x00)
    val hintColor = Color.GRAY
    val successColor = Color.rgb(0x2E, 0x7D, 0x32)
    val textColor = Color.BLACK
    var currentPaymentRequestId = 0
    var pendingCheck = false
    var paymentChecking = false
    var tariffId = 0
    private var email = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tariffId = intent.getIntExtra("extra_tariff_id", 0)
        email = intent.getStringExtra("extra_user_email") ?: ""
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        root.addView(TextView(this).apply {
            textSize = 18f
            text = "${intent.getStringExtra("extra_tariff_name")} — ${intent.getStringExtra("extra_tariff_price")}\n" +
                "📅 ${intent.getIntExtra("extra_tariff_period", 0)} дней\n👤 $email"
        })
        statusText = TextView(this).apply { textSize = 16f }
        btnPay = Button(this).apply { text = "💳 Перейти к оплате"; setBackgroundColor(successColor) }
        root.addView(statusText)
        root.addView(btnPay)
        setContentView(root)
        btnPay.setOnClickListener { createPayment() }
    }

    override fun onResume() {
        super.onResume()
        if (pendingCheck) {
            pendingCheck = false
            paymentChecking = true
            scope.launch { PaymentStatusPoller(this@PaymentActivity)() }
        }
    }

    fun createPayment() = RequestClickListener(tariffId, 1, this, email).onClick(btnPay)
}
