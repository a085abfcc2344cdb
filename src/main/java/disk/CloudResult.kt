package disk

/** The outcome of a Yandex Disk call: its data, or the HTTP code (0 when no reply) and message. */
sealed class CloudResult<out T> {
    data class Success<out T>(val data: T) : CloudResult<T>()
    data class Error(val code: Int, val message: String) : CloudResult<Nothing>()

    /**
     * Null for Success; the message for Error.
     */
    val errorMessage: String? get() = (this as? Error)?.message
}

typealias SuccessResult<T> = CloudResult.Success<T>
