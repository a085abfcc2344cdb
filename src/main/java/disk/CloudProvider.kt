package disk

/** File storage on Yandex Disk; the short names are the ones the workers and wizards call. */
interface CloudProvider {
    suspend fun listFiles(path: String): CloudResult<List<FileInfo>>
    suspend fun uploadFile(path: String, data: ByteArray, overwrite: Boolean): CloudResult<Unit>
    suspend fun downloadFile(path: String): CloudResult<ByteArray>
    suspend fun deleteResource(path: String): CloudResult<Unit>
    suspend fun createFolder(path: String): CloudResult<Unit>

    /**
     * These forward to the long names, so an implementation provides only the five abstract calls.
     */
    suspend fun upload(path: String, data: ByteArray, overwrite: Boolean) = uploadFile(path, data, overwrite)
    suspend fun download(path: String) = downloadFile(path)
    suspend fun delete(path: String) = deleteResource(path)
    suspend fun createDirectory(path: String) = createFolder(path)
}
