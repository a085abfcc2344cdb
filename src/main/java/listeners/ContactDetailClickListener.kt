package listeners

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.ui.callbacks.ActionHandler
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.zenlalia.yasync.ui.detail.ContactDetailActivity
import ru.zenlalia.yasync.ui.tags.TagContactsActivity

/**
 * The detail screen's buttons: 0 the photo options, 1 the "+" chip (add a tag), 2 a tag chip (its
 * contacts), 3 back.
 */
class ContactDetailClickListener(private val activity: ContactDetailActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> MaterialAlertDialogBuilder(activity)
                .setTitle("Фото контакта")
                .setItems(arrayOf("Выбрать из галереи", "Сделать фото", "Удалить фото"), ContactDialogListener(activity, 1))
                .show()
            1 -> {
                val input = EditText(activity).apply { hint = "Название тега" }
                val addTag = ActionHandler(21, activity)
                MaterialAlertDialogBuilder(activity)
                    .setTitle("Новый тег")
                    .setView(input)
                    .setPositiveButton("Добавить") { _, _ ->
                        val tag = input.text.toString().trim()
                        if (tag.isNotEmpty()) addTag(tag)
                    }
                    .setNegativeButton("Отмена", null)
                    .show()
            }
            2 -> activity.startActivity(
                Intent(activity, TagContactsActivity::class.java).putExtra("tag_name", (v as Chip).text.toString())
            )
            else -> activity.finish()
        }
    }
}
