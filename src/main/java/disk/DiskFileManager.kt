package disk

/** The app's folders on Yandex Disk. */
class DiskFileManager(private val disk: CloudProvider) {
    suspend fun ensureBackupsDir(): Boolean = disk.createDirectory("app:/backups") is SuccessResult
}
