/*
 * Moves the bar to copied and writes "copied of total" in the title, and does nothing when the
 * presenter's binding is null.
 */
package app.draterix

internal class CopyProgressUi(
    private val screen: DrateRixPresenter,
    private val copied: Int,
    private val total: Int,
) {
    suspend operator fun invoke() {
        if (screen.binding != null) {
            screen.binding!!.progress.progress = copied
            screen.binding!!.title.text = "Копирование ($copied из $total)..."
        }
    }
}
