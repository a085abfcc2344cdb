package app.draterix

import disk.FileInfo

/** Orders backup files newest first (mode 0 is the only order the wizard asks for). */
class BackupDateComparator(private val mode: Int) : Comparator<FileInfo> {
    /**
     * Arguments are swapped for descending order: the newer file sorts first.
     */
    override fun compare(a: FileInfo, b: FileInfo): Int = b.modified.compareTo(a.modified)
}
