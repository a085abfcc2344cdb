/*
 * Gives the Android account framework the binder of a YandexAccountAuthenticator. The
 * authenticator is created in onCreate, which runs before onBind.
 */
package ru.zenlalia.yasync.auth

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.auth.YandexAccountAuthenticator

class YandexAuthenticatorService : Service() {

    private lateinit var authenticator: YandexAccountAuthenticator

    override fun onCreate() {
        super.onCreate()
        authenticator = YandexAccountAuthenticator(this)
    }

    override fun onBind(intent: Intent?): IBinder {
        return authenticator.getIBinder()
    }
}
