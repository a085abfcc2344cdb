/*
 * Starts the copy phase with a determinate bar at zero, its max set to the contact count.
 */
package app.draterix

internal class CopyStartUi(
    private val screen: DrateRixPresenter,
    private val contacts: List<Long>,
    private val duplicates: Int,
) {
    suspend operator fun invoke() {
        screen.binding!!.progress.isIndeterminate = false
        screen.binding!!.progress.max = contacts.size
        screen.binding!!.progress.progress = 0
        screen.binding!!.title.text = "Копирование (0 из ${contacts.size})..."
        // The detail line shows the duplicate count only when it is positive; zero clears it to an
        // empty string.
        screen.binding!!.detail.text =
            if (duplicates > 0) "Удалено дубликатов: $duplicates" else ""
    }
}
