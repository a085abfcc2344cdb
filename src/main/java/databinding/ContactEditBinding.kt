package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.appbar.MaterialToolbar
import ru.zenlalia.yasync.R

/** The views of activity_contact_edit that the contact editor uses. */
class ContactEditBinding(val root: View) {
    /**
     * Each view is looked up once, here; a missing id fails at construction, as the properties are
     * non-null.
     */
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val photoImage: ImageView = root.findViewById(R.id.photo_image)
    val photoButton: View = root.findViewById(R.id.photo_button)
    val givenNameInput: EditText = root.findViewById(R.id.given_name_input)
    val middleNameInput: EditText = root.findViewById(R.id.middle_name_input)
    val familyNameInput: EditText = root.findViewById(R.id.family_name_input)
    /**
     * The containers are typed LinearLayout, so views with these ids must be LinearLayouts, or
     * construction throws ClassCastException.
     */
    val phoneContainer: LinearLayout = root.findViewById(R.id.phone_container)
    val addPhoneButton: View = root.findViewById(R.id.add_phone_button)
    val emailContainer: LinearLayout = root.findViewById(R.id.email_container)
    val addEmailButton: View = root.findViewById(R.id.add_email_button)
    val companyInput: EditText = root.findViewById(R.id.company_input)
    val titleInput: EditText = root.findViewById(R.id.title_input)
    val streetInput: EditText = root.findViewById(R.id.street_input)
    val cityInput: EditText = root.findViewById(R.id.city_input)
    val websiteInput: EditText = root.findViewById(R.id.website_input)
    val birthdayInput: EditText = root.findViewById(R.id.birthday_input)
    val nicknameInput: EditText = root.findViewById(R.id.nickname_input)
    val noteInput: EditText = root.findViewById(R.id.note_input)
    val tagsContainer: LinearLayout = root.findViewById(R.id.tags_container)
    val cancelButton: View = root.findViewById(R.id.cancel_button)
    val saveButton: View = root.findViewById(R.id.save_button)

    companion object {
        // Inflated without a parent and not attached; the caller attaches root itself.
        fun inflate(inflater: LayoutInflater) = ContactEditBinding(inflater.inflate(R.layout.activity_contact_edit, null, false))
    }
}
