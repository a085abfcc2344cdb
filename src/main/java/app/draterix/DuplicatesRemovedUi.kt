/*
 * Shows the final state when nothing is left to transfer, reports how many duplicates were
 * removed, and stops the indeterminate bar.
 */
package app.draterix

internal class DuplicatesRemovedUi(
    private val screen: DrateRixPresenter,
    private val duplicates: Int,
) {
    suspend operator fun invoke() {
        screen.binding!!.title.text = "Все контакты уже перенесены"
        screen.binding!!.detail.text = "Дубликатов удалено: $duplicates"
        screen.binding!!.progress.isIndeterminate = false
    }
}
