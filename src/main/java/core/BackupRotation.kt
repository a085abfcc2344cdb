package core

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Which daily backups to remove: all but the newest KEEP, judged by the date in the file name. */
object BackupRotation {
    const val KEEP = 7
    private val DATE = Regex("contacts_backup_(\\d{8})\\.vcf$")

    /**
     * Paths without a dated backup name are never returned, nor are dates after today. With 9
     * dated files, the 2 oldest are returned.
     */
    fun oldBackups(paths: List<String>, today: LocalDate): List<String> = paths
        .mapNotNull { path -> DATE.find(path)?.let { path to LocalDate.parse(it.groupValues[1], DateTimeFormatter.BASIC_ISO_DATE) } }
        .filter { !it.second.isAfter(today) }
        .sortedByDescending { it.second }
        .drop(KEEP)
        .map { it.first }
}
