/*
 * Starts the app by setting up Koin with four modules and registering a low-importance
 * notification channel for sync. It then runs the theme job and the sync-start job in that order,
 * and onCreate waits for each job to finish.
 */
package ru.zenlalia.yasync

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import app.settings.SettingsController
import app.startup.SyncWorkerStartJob
import app.startup.ThemeSwitchJob
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin

class App : Application(), KoinComponent {
    override fun onCreate() {
        super.onCreate()

        // Инициализация Koin
        startKoin {
            androidContext(this@App)
            // Lets WorkManager create workers through Koin, so workers can receive dependencies
            // from the modules listed below.
            workManagerFactory()
            modules(contactsModule, apiModule, repositoryModule, auditModule)
        }

        // Создание канала уведомлений
        val channel = NotificationChannel(
            "sync_channel",
            getString(R.string.notification_channel_contacts),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Уведомления о процессе синхронизации контактов"
            setShowBadge(false)
        }
        // Creating a channel that already has this ID on a later launch does not reset an
        // importance level the user has changed.
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)

        // Инициализация темы и синхронизации
        val themeSettings = inject<SettingsController>()
        // runBlocking holds the main thread until the job returns, so the theme is applied before
        // any activity starts. startKoin must run first because the injected settings are resolved
        // from Koin.
        runBlocking {
            ThemeSwitchJob(themeSettings)()
        }
        val syncSettings = inject<SettingsController>()
        // Starts only after the theme job has returned.
        runBlocking {
            SyncWorkerStartJob(syncSettings)()
        }
    }

}
