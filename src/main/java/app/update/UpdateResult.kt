package app.update

/** The outcome of an update check: a newer build, up to date, or an error. */
sealed class UpdateResult

/** The installed build is the newest. */
object UpToDateResult : UpdateResult() {
    /**
     * A fixed name, instead of the default class name and hash, for logs and string output.
     */
    override fun toString(): String = "UpToDate"
}
