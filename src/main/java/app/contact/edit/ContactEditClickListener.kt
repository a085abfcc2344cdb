/*
 * Carries out one contact-editor action on a click, picked by the integer code given at
 * construction: close, add a tag, phone or email row, save, open the photo dialog, or pick a
 * birthday. Saving reads the binding fields and the phone, email and tag rows of
 * ContactEditActivity and builds a ContactEditData. It passes that through repo.enrichContact,
 * then updates or inserts the raw contact depending on editMode, and finishes with the raw contact
 * id as result. The birthday lives as a year-month-day string in the tag of birthdayInput:
 * DatePickerListener writes it, and both saving and the picker read it.
 */
package app.contact.edit

import android.app.Activity
import android.provider.ContactsContract
import android.view.View
import app.contacts2.AddressEntry
import app.contacts2.ContactEditData
import app.contacts2.EmailEntry
import app.contacts2.EventEntry
import app.contacts2.OrganizationEntry
import app.contacts2.PhoneEntry
import ru.zenlalia.yasync.ui.edit.ContactEditActivity

/**
 * Maps a numeric action code to a click target. Codes 0 and 4 both close the editor, 6 and 7
 * both open the photo source dialog, and any code not listed opens the birthday picker.
 */
class ContactEditClickListener(private val activity: ContactEditActivity, private val action: Int) : View.OnClickListener {

    /**
     * The clicked view is ignored; only the action code fixed at construction chooses the branch.
     */
    override fun onClick(v: View) {
        when(action) {
            0 -> activity.finish()
            1 -> activity.showAddTagDialog()
            2 -> activity.addPhoneRow()
            3 -> activity.addEmailRow()
            4 -> activity.finish()
            5 -> {
                // save
                val b = activity.binding
                val givenName = b.givenNameInput.text?.toString()?.trim()
                val familyName = b.familyNameInput.text?.toString()?.trim()

                // Saving needs a given or a family name. Without one, a short toast is shown,
                // nothing is written and the editor stays open.
                if (givenName.isNullOrBlank() && familyName.isNullOrBlank()) {
                    android.widget.Toast.makeText(activity, "Укажите имя или фамилию", android.widget.Toast.LENGTH_SHORT).show()
                    return
                }

                val phoneTypes = ContactEditActivity.PHONE_TYPES
                val emailTypes = ContactEditActivity.EMAIL_TYPES

                // Rows with a blank number are dropped. The spinner position picks the type, and
                // an out-of-range position falls back to the first type. The last argument is true
                // only for the holder at index 0 of phoneRows, so if that row is blank, no kept
                // phone gets true.
                val phones = activity.phoneRows.mapNotNull { holder ->
                    val number = holder.editText.text?.toString()?.trim()
                    if (number.isNullOrBlank()) null
                    else PhoneEntry(
                        phoneTypes.getOrElse(holder.spinner.selectedItemPosition) { phoneTypes[0] },
                        number,
                        null,
                        activity.phoneRows.indexOf(holder) == 0
                    )
                }

                // Same rules as phones: blank addresses are dropped, the type falls back to the
                // first entry, and only the first row of emailRows gets true.
                val emails = activity.emailRows.mapNotNull { holder ->
                    val address = holder.editText.text?.toString()?.trim()
                    if (address.isNullOrBlank()) null
                    else EmailEntry(
                        emailTypes.getOrElse(holder.spinner.selectedItemPosition) { emailTypes[0] },
                        address,
                        null,
                        activity.emailRows.indexOf(holder) == 0
                    )
                }

                // Null only when both fields are blank. If either has text, both trimmed values
                // are passed, so one of them may be blank.
                val org = if (b.companyInput.text.isNullOrBlank() && b.titleInput.text.isNullOrBlank()) null
                          else OrganizationEntry(
                              b.companyInput.text?.toString()?.trim(),
                              b.titleInput.text?.toString()?.trim(),
                              null
                          )

                // Blank tag editors are left out.
                val tagNames = activity.tagEditors.mapNotNull { it.text?.toString()?.trim() }.filter { !it.isNullOrBlank() }

                // Adresse: Straße + Ort
                val street = b.streetInput.text?.toString()?.trim()
                val city = b.cityInput.text?.toString()?.trim()
                // The formatted line joins the non-blank parts, for example street "Main St 1" and
                // city "Berlin" give "Main St 1, Berlin".
                val addresses = if (street.isNullOrBlank() && city.isNullOrBlank()) emptyList()
                                else listOf(AddressEntry(
                                                listOf(street, city)
                                                    .filter { !it.isNullOrBlank() }
                                                    .joinToString(", "),
                                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME,
                                                null,
                                                street,
                                                city,
                                                null,
                                                null,
                                                null
                                            ))

                // Website aus Hauptfeld
                val websiteMain = b.websiteInput.text?.toString()?.trim()

                // Bestehender Kontakt (nur im Bearbeitungsmodus)
                val existing = if (activity.editMode) activity.repo.getContact(activity.rawContactId) else null

                // IMs, relations, group ids and the favorite flag are not edited here. In edit
                // mode they are copied from the stored contact so the update keeps them; a new
                // contact gets empty lists and false.
                val contact = ContactEditData(
                    givenName = givenName,
                    middleName = b.middleNameInput.text?.toString()?.trim(),
                    familyName = familyName,
                    phones = phones,
                    emails = emails,
                    organization = org,
                    addresses = addresses,
                    websites = if (websiteMain.isNullOrBlank()) emptyList() else listOf(websiteMain),
                    note = b.noteInput.text?.toString()?.trim(),
                    nickname = b.nicknameInput.text?.toString()?.trim(),
                    // Geburtstag — bestehende Nicht-Geburtstags-Events beibehalten
                    events = buildList {
                        // The tag is read rather than the visible text, because the text holds the
                        // output of reformatDate. If the tag is unset, no birthday is added, and
                        // stored birthdays are filtered out below, so the saved contact has none.
                        val bday = b.birthdayInput.tag as? String
                        if (bday != null) add(EventEntry(bday, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, null))
                        // Bestehende Events ergänzen
                        existing?.events
                            ?.filterNot { it.type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY }
                            ?.let { addAll(it) }
                    },
                    ims = existing?.ims ?: emptyList(),
                    relations = existing?.relations ?: emptyList(),
                    groupIds = existing?.groupIds ?: emptyList(),
                    tags = tagNames,
                    isFavorite = existing?.isFavorite ?: false,
                    photoBytes = activity.photoBytes
                )

                // Any exception from enriching, updating or inserting shows a long toast with its
                // message. No result is set and the editor stays open for another try.
                try {
                    val enriched = activity.repo.enrichContact(contact)
                    if (activity.editMode) {
                        activity.repo.updateRawContact(activity.rawContactId, enriched)
                    } else {
                        // In create mode, rawContactId is replaced with the id returned by the
                        // insert, so the result below carries the new contact's id.
                        activity.rawContactId = activity.repo.insertRawContact(enriched)
                    }
                    android.widget.Toast.makeText(activity, "Контакт сохранён", android.widget.Toast.LENGTH_SHORT).show()
                    // The caller receives the id under the "raw_contact_id" extra, in both edit
                    // and create mode.
                    val result = android.content.Intent().apply {
                        putExtra("raw_contact_id", activity.rawContactId)
                    }
                    activity.setResult(Activity.RESULT_OK, result)
                    activity.finish()
                } catch (e: Exception) {
                    android.widget.Toast.makeText(activity, "Ошибка: ${e.message}", android.widget.Toast.LENGTH_LONG).show()
                }
            }
            6 -> activity.showPhotoDialog()
            7 -> activity.showPhotoDialog()
            else -> {
                // Datum-Picker für den Geburtstag
                val cal = java.util.Calendar.getInstance()
                // Vorheriges Datum nutzen falls bereits gesetzt
                val existing = activity.binding.birthdayInput.tag as? String
                // The tag is split into year, month and day. The month is one-based in the string
                // and zero-based in Calendar, so "1990-03-15" sets month index 2. A wrong part
                // count or a non-numeric part leaves the picker on today's date.
                existing?.let {
                    try {
                        val parts = it.split("-")
                        if (parts.size == 3)
                            cal.set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt())
                    } catch (_: Exception) {}
                }
                // DatePickerListener writes the chosen date back into both the tag and the text of
                // birthdayInput.
                android.app.DatePickerDialog(
                    activity,
                    DatePickerListener(activity),
                    cal.get(java.util.Calendar.YEAR),
                    cal.get(java.util.Calendar.MONTH),
                    cal.get(java.util.Calendar.DAY_OF_MONTH)
                ).show()
            }
        }
    }
}
