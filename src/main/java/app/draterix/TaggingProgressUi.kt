/*
 * Shows tagging progress as done out of total on a determinate bar, and does nothing when binding
 * is null.
 */
package app.draterix

internal class TaggingProgressUi(
    private val screen: DrateRixPresenter,
    private val total: Int,
    private val done: Int,
) {
    suspend operator fun invoke() {
        if (screen.binding != null) {
            screen.binding!!.progress.isIndeterminate = false
            // The max is set before the progress, so a done value above the old max is not clamped
            // by the ProgressBar.
            screen.binding!!.progress.max = total
            screen.binding!!.progress.progress = done
            screen.binding!!.detail.text = "Обогащение тегами ($done из $total)..."
        }
    }
}
