package app.auth

import disk.DiskFileManager
import kotlinx.coroutines.CoroutineScope

/** Reads the app password kept on Yandex Disk; null when there is none. */
class LoadStoreCoroutine(private val disk: Lazy<DiskFileManager>) {
    /**
     * The disk manager is created on the first call, not before.
     */
    suspend operator fun invoke(scope: CoroutineScope): String? = disk.value.loadAppPassword()
}
