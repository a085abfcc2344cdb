package disk

import android.accounts.Account
import android.content.ContentResolver
import android.os.Bundle
import android.provider.ContactsContract

/**
 * Asks Android to run the contacts sync adapter for an account. `requestSync` lets the system
 * schedule it; `runNow` marks it manual and expedited so it starts at once.
 */
class SyncHelper(private val source: Int = 0) {
    fun requestSync(account: Account) {
        ContentResolver.requestSync(account, ContactsContract.AUTHORITY, Bundle())
    }

    fun runNow(account: Account) {
        val extras = Bundle()
        // Manual ignores backoff and the auto-sync setting; expedited puts it ahead of queued
        // syncs.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
        ContentResolver.requestSync(account, ContactsContract.AUTHORITY, extras)
    }
}
