package ru.zenlalia.yasync.auth

import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.Endpoints
import app.auth.SecureTokenStore
import app.auth.TokenExchangeJob
import app.auth.UserInfoFetcher
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import license.LicenseManager
import org.json.JSONObject
import org.koin.android.ext.android.inject
import ru.zenlalia.yasync.R

/**
 * Yandex sign-in: opens Yandex's authorization page, takes the code that the redirect
 * (yasync://oauth?code=...) brings back, and runs TokenExchangeJob, which stores the tokens,
 * creates the account and asks for the licence.
 */
class YandexOAuthActivity : AppCompatActivity() {
    internal val tokenStore: SecureTokenStore by inject()
    private val licenseManager: LicenseManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yandex_oauth)
        findViewById<View>(R.id.login_button).setOnClickListener { startLogin() }
        handleRedirect(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleRedirect(intent)
    }

    private fun handleRedirect(intent: Intent) {
        val data = intent.data ?: return
        val code = data.getQueryParameter("code")
        if (code == null) {
            showError("Ошибка авторизации: ${data.getQueryParameter("error_description") ?: data.getQueryParameter("error")}")
            return
        }
        findViewById<TextView>(R.id.status_text).text = "Вход..."
        lifecycleScope.launch { TokenExchangeJob(this@YandexOAuthActivity, code).run() }
    }

    fun startLogin() {
        val uri = Uri.parse("${Endpoints.oauth}/authorize").buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", CLIENT_ID)
            .appendQueryParameter("redirect_uri", REDIRECT_URI)
            .build()
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /** The account's e-mail from Yandex ID user info, or null when it can't be read. */
    suspend fun fetchUserEmail(client: HttpClient, token: String): String? {
        val response = UserInfoFetcher(client, token).fetch()
        if (!response.status.isSuccess()) return null
        return JSONObject(response.bodyAsText()).optString("default_email").ifEmpty { null }
    }

    /** Creates the app's account (or keeps the existing one) with its auth token and answers the caller. */
    fun storeAccount(token: String, email: String?) {
        val manager = AccountManager.get(this)
        val account = Account(email ?: intent.getStringExtra("account_name") ?: "Яндекс", ACCOUNT_TYPE)
        if (manager.getAccountsByType(ACCOUNT_TYPE).none { it.name == account.name }) {
            manager.addAccountExplicitly(account, null, null)
        }
        manager.setAuthToken(account, AUTH_TOKEN_TYPE, token)
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1)
        @Suppress("DEPRECATION")
        intent.getParcelableExtra<AccountAuthenticatorResponse>("accountAuthenticatorResponse")?.onResult(Bundle().apply {
            putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
            putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE)
            putString(AccountManager.KEY_AUTHTOKEN, token)
        })
    }

    /** Asks the licence server for the account's licence; a failure is only logged. */
    suspend fun checkLicense(email: String, token: String) {
        try {
            withContext(Dispatchers.IO) { licenseManager.authByEmail(email, token) }
        } catch (e: Exception) {
            Log.w("YandexOAuth", "Лицензия не получена: ${e.message}")
        }
    }

    fun showError(message: String) {
        findViewById<TextView>(R.id.status_text).setText(R.string.sign_in_title)
        findViewById<TextView>(R.id.error_text).apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    companion object {
        const val ACCOUNT_TYPE = "ru.zenlalia.yasync"
        const val AUTH_TOKEN_TYPE = "oauth"
        const val REDIRECT_URI = "yasync://oauth"

        /** The app's client id at Yandex OAuth, sent with the sign-in and token requests. */
        const val CLIENT_ID = ""

        @JvmStatic
        suspend fun fetchUserEmail(activity: YandexOAuthActivity, client: HttpClient, token: String) = activity.fetchUserEmail(client, token)

        @JvmStatic
        suspend fun checkLicense(activity: YandexOAuthActivity, email: String, token: String) = activity.checkLicense(email, token)
    }
}
