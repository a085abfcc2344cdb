/*
 * Reads the controller's default contact group and shows it in the folder label, or a placeholder
 * when blank.
 */
package app.settings

import ru.zenlalia.yasync.settings.SettingsActivity

/** Чтение выбранной папки → обновление метки. */
suspend fun SelectedFolderLabelJob(activity: SettingsActivity) {
    val folder = activity.controller.getDefaultContactGroup()
    activity.binding.selectedFolderText.text = if (folder.isBlank()) "Не выбрана" else "📂 $folder"
}
