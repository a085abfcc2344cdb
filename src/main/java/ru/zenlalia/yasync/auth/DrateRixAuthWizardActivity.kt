/*
 * Lets the user view, save and delete an app password kept in SecureTokenStore. When the screen
 * opens, the field is filled with the saved password if there is one. The store is injected lazily
 * from Koin, and each button calls the store directly on the main thread.
 */
package ru.zenlalia.yasync.auth

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.auth.SecureTokenStore
import ru.zenlalia.yasync.databinding.ActivityAppPasswordBinding
import org.koin.android.ext.android.inject

class DrateRixAuthWizardActivity : AppCompatActivity() {

    /**
     * Koin resolves the store on the first .value access, which happens in onCreate.
     */
    private val credentialsHolder: Lazy<SecureTokenStore> = inject()
    private val lazyHelper : Lazy<WebLoginHelper> = inject()
    private lateinit var binding: ActivityAppPasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAppPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        // Back navigation opens YandexOAuthActivity explicitly and then closes this screen.
        binding.toolbar.setNavigationOnClickListener {
            startActivity(Intent(this, YandexOAuthActivity::class.java))
            finish() }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()

        // A null result means no password is saved, and the field is left empty.
        val credentials = credentialsHolder.value.getAppPassword()
        if (credentials != null) {
            binding.passwordInput.setText(credentials)
        }

        // Saves the text exactly as typed, including an empty string. The field is not cleared
        // afterwards.
        binding.saveButton.setOnClickListener {
            val password = binding.passwordInput.text.toString()
            credentialsHolder.value.saveAppPassword(password)
        }

        // The input field is not changed here, so the deleted password stays visible until the
        // screen is reopened.
        binding.deleteButton.setOnClickListener {
            credentialsHolder.value.deleteCredentials()
        }

    }
}
