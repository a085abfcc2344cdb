/*
 * Android binds to this service to reach the contacts sync adapter. onCreate lazily creates one
 * shared ContactSyncAdapter, and onBind hands out its binder.
 */
package ru.zenlalia.yasync.sync

import android.app.Service
import android.content.Intent
import android.os.IBinder

import app.sync.ContactSyncAdapter

/**
 * Service, через который система Android находит Sync Adapter.
 *
 * onBind() возвращает IBinder нашего ContactSyncAdapter.
 */
class ContactSyncService : Service() {

    companion object {
        /**
         * Kept in the companion object, so every instance of the service shares one adapter.
         */
        @JvmField
        var syncAdapter: ContactSyncAdapter? = null

        @JvmField
        val lock = Any()
    }

    /**
     * Binding before onCreate has set the adapter throws instead of returning null.
     */
    override fun onBind(intent: Intent): IBinder {
        return syncAdapter?.syncAdapterBinder
            ?: throw IllegalStateException("SyncAdapter не инициализирован")
    }

    override fun onCreate() {
        super.onCreate()
        // The lock makes the null check and the assignment atomic, so concurrent creations still
        // produce a single adapter.
        synchronized(lock) {
            if (syncAdapter == null) {
                syncAdapter = ContactSyncAdapter(applicationContext)
            }
        }
    }
}
