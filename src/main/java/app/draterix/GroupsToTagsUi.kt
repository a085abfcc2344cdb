/*
 * Switches the screen to an indeterminate bar with texts for the group-to-tag step, and is skipped
 * when binding is null.
 */
package app.draterix

internal class GroupsToTagsUi(
    private val screen: DrateRixPresenter,
) {
    suspend operator fun invoke() {
        if (screen.binding != null) {
            screen.binding!!.title.text = "Перенос групп → теги..."
            screen.binding!!.detail.text = "Сопоставление контактов..."
            screen.binding!!.progress.isIndeterminate = true
        }
    }
}
