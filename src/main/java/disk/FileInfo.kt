package disk

/** One item of a Disk folder listing. */
data class FileInfo(
    val path: String,
    val name: String,
    val size: Long,
    val modified: String,
    val etag: String?,
    val isFolder: Boolean,
)
