/*
 * Pairs a phone input with the spinner selecting its type, one per row.
 */
package app.contact.edit

import android.widget.EditText
import android.widget.Spinner

data class PhoneFieldHolder(val editText: EditText, val spinner: Spinner)
