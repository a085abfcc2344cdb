package disk

/** The app's folders and files on Yandex Disk. */
class DiskFileManager(private val disk: CloudProvider) {
    /**
     * True only for Success; any Error gives false.
     */
    suspend fun ensureBackupsDir(): Boolean = disk.createDirectory("app:/backups") is SuccessResult

    /** The app password stored on Disk, or null when there is none. */
    suspend fun loadAppPassword(): String? =
        (disk.download(APP_PASSWORD_PATH) as? SuccessResult)?.data?.toString(Charsets.UTF_8)?.trim()?.ifEmpty { null }

    companion object {
        const val APP_PASSWORD_PATH = "app:/app_password.txt"
    }
}
