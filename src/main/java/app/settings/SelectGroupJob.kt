/*
 * Applies a default-group choice by list position. Position 0 clears the default. The last
 * position opens a text-input dialog whose Save button is handled by DialogConfirmHandler. Any
 * other position stores names[index - 1] as the default. The clear and existing-group paths both
 * update the shown value and toast.
 */
package app.settings

import android.widget.EditText
import android.widget.Toast
import app.handlers.DialogConfirmHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.zenlalia.yasync.settings.SettingsActivity

/**
 * Group selection dialog handler. Saves the chosen group as default.
 */
suspend fun SelectGroupJob(index: Int, activity: SettingsActivity, groups: List<String>, names: List<String>) {
    when {
        index == 0 -> {
            // "Без группы" — clear default
            activity.controller.setDefaultContactGroup("")
            activity.binding.defaultGroupValue.setText("Не выбрана")
            Toast.makeText(activity, "Группа сброшена", Toast.LENGTH_SHORT).show()
        }
        // This is checked after the index 0 case, so if groups has one entry, position 0 clears
        // rather than asking for input. Example: for groups of size 4, index 3 opens input and
        // index 2 saves names[1].
        index == groups.size - 1 -> {
            // "Ввести свою..." — manual input
            val input = EditText(activity).apply {
                hint = "Название группы"
                setPadding(48, 32, 48, 16)
            }
            MaterialAlertDialogBuilder(activity).apply {
                setTitle("✏️ Новая группа")
                setMessage("Введите название группы (категории). Она будет создана при синхронизации.")
                setView(input)
                setPositiveButton("Сохранить", DialogConfirmHandler(6, input, activity))
                setNegativeButton("Отмена", null)
            }.show()
        }
        else -> {
            // Selected an existing group
            val group = names[index - 1] // -1 for "Без группы" at index 0
            activity.controller.setDefaultContactGroup(group)
            activity.binding.defaultGroupValue.setText("📂 $group")
            Toast.makeText(activity, "Группа: $group", Toast.LENGTH_SHORT).show()
        }
    }
}
