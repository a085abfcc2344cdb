package ru.zenlalia.yasync.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import ru.zenlalia.yasync.R

/** The views of activity_app_password that the app password screen uses. */
class ActivityAppPasswordBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val passwordInput: EditText = root.findViewById(R.id.password_input)
    val saveButton: Button = root.findViewById(R.id.save_button)
    val deleteButton: Button = root.findViewById(R.id.delete_button)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityAppPasswordBinding(inflater.inflate(R.layout.activity_app_password, null, false))
    }
}
