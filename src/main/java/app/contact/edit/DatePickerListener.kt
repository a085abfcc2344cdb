/*
 * Stores a date chosen in the picker. The zero-based month becomes one-based, so 1990, 2, 15
 * yields "1990-03-15" in the tag, while reformatDate's output is shown as text.
 */
package app.contact.edit

import android.app.DatePickerDialog
import android.widget.DatePicker
import ru.zenlalia.yasync.ui.edit.ContactEditActivity

class DatePickerListener(private val activity: ContactEditActivity) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        val iso = "%04d-%02d-%02d".format(year, month + 1, day)
        activity.binding.birthdayInput.setText(ContactEditActivity.reformatDate(iso))
        activity.binding.birthdayInput.tag = iso
    }
}
