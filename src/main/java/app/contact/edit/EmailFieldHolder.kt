/*
 * Pairs an email input with the spinner selecting its type, one per row.
 */
package app.contact.edit

import android.widget.EditText
import android.widget.Spinner

data class EmailFieldHolder(val editText: EditText, val spinner: Spinner)
