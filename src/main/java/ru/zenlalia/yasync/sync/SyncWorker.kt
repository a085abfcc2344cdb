/*
 * A WorkManager job that requests a sync for the app's account. doWork looks up accounts of the
 * app's type, takes the first one and passes it to SyncHelper.requestSync. The job succeeds once
 * the request is made, without waiting for the sync itself.
 */
package ru.zenlalia.yasync.sync

import android.accounts.AccountManager
import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import disk.SyncHelper

import org.koin.core.component.KoinComponent

/**
 * Периодически планируемая синхронизация через WorkManager.
 * Запрашивает синхронизацию для первого аккаунта приложения.
 */
class SyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams), KoinComponent {

    override suspend fun doWork(): Result {
        Log.d(TAG, "Старт периодической синхронизации через WorkManager...")

        val accounts = AccountManager.get(applicationContext)
            .getAccountsByType("ru.zenlalia.yasync")

        // With no account the job returns failure rather than retry, so WorkManager does not
        // reschedule this run.
        val account = accounts.firstOrNull()
            ?: run {
                Log.w(TAG, "Синхронизация не запущена: аккаунт не найден.")
                return Result.failure()
            }
        // Only the first account is synced; any others are ignored.
        syncRequester.requestSync(account)

        Log.d(TAG, "Синхронизация успешно запрошена.")
        return Result.success()
    }

    /**
     * Created together with the worker, so each run gets its own SyncHelper.
     */
    @JvmField
    val syncRequester = SyncHelper(23)

    companion object {
        private const val TAG = "SyncWorker"
    }
}
