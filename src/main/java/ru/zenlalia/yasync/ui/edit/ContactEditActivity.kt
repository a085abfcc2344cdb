/*
 * Builds the form for creating or editing one raw contact. In edit mode it fills the fields from
 * ContactRepository; otherwise it fills them from optional intent extras. Phones and e-mails are
 * added as rows at run time, and each row's views are kept in a holder list in the same order as
 * the rows on screen. Tags are rebuilt as chips, each backed by a hidden EditText that holds its
 * text. A picked or captured photo is shrunk and JPEG-encoded into photoBytes. onCreate must run
 * before anything else, because it sets the binding that every row and tag method writes into, and
 * it registers both result launchers.
 */
package ru.zenlalia.yasync.ui.edit

import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import app.contacts.ContactRepository
import databinding.ContactEditBinding
import dialogs.AlertDialogBuilder
import app.contact.edit.ContactEditClickListener
import app.contact.edit.ContactResultCallback
import app.contact.edit.EmailFieldHolder
import app.contact.edit.PhoneFieldHolder
import app.handlers.DialogClickHandler
import app.handlers.PayloadClickListener
import app.handlers.TagsConfirmListener
import util.DialogHelper
import java.io.ByteArrayOutputStream

class ContactEditActivity : AppCompatActivity() {

    companion object {
        /** Phone and e-mail types in the order their spinners list them. */
        val PHONE_TYPES = intArrayOf(Phone.TYPE_MOBILE, Phone.TYPE_HOME, Phone.TYPE_WORK, Phone.TYPE_OTHER)
        /**
         * The position of a type in these arrays is its spinner position, so each order must match
         * the label array in the matching add-row method; indexOf returns -1 for a type that is
         * not listed.
         */
        val EMAIL_TYPES = intArrayOf(Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_OTHER)

        // Переставляет части даты ГГГГ-ММ-ДД в ДД.ММ.ГГГГ
        @JvmStatic
        fun reformatDate(raw: String): String {
            // Works by splitting on "-": "1990-05-17" gives three parts and becomes "17.05.1990",
            // while "--05-17" splits into four parts and is returned unchanged.
            return try {
                val parts = raw.split("-"); if (parts.size == 3) "${parts[2]}.${parts[1]}.${parts[0]}" else raw
            } catch (_: Exception) {
                raw
            }
        }
    }

    lateinit var binding: ContactEditBinding
    lateinit var repo: ContactRepository
    /**
     * Stays 0 when the intent has no "raw_contact_id" extra; editMode is true only for positive
     * ids.
     */
    var rawContactId: Long = 0L
    var editMode = false
    /**
     * Read in onCreate before any row is built, so new rows get a scaled text size at once;
     * onResume reads it again.
     */
    var fontScale = 1.0f

    /**
     * Stays null until setPhoto runs; after that it holds the shrunk photo as JPEG at quality 90.
     */
    var photoBytes: ByteArray? = null

    lateinit var galleryLauncher: ActivityResultLauncher<String>
    lateinit var cameraLauncher: ActivityResultLauncher<Void?>

    /**
     * Each holder pairs the EditText and Spinner of one row; rows are only ever appended, so
     * last() is always the row added most recently.
     */
    val phoneRows = mutableListOf<PhoneFieldHolder>()
    val emailRows = mutableListOf<EmailFieldHolder>()
    /**
     * Rebuilt on every showTags call, one editor per tag chip; these editors are never attached to
     * a layout.
     */
    val tagEditors = mutableListOf<EditText>()

    /**
     * Builds a horizontal row with an EditText of width 0 and weight 1, so the field takes
     * whatever width the spinner leaves. The 8 dp bottom margin is converted with density, so at
     * density 2.75 it becomes 22 px.
     */
    fun addEmailRow() {
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.bottomMargin = (8 * resources.displayMetrics.density).toInt()
        row.layoutParams = params
        val editText = EditText(this)
        editText.hint = "Email"
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        editText.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        editText.setTextColor(getColor(2131099711))
        editText.setHintTextColor(getColor(2131099710))
        editText.textSize = fontScale * 16f
        // Label order must stay in step with EMAIL_TYPES.
        val types = arrayOf("Домашний", "Рабочий", "Другой")
        val spinner = Spinner(this)
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, types)
        row.addView(editText)
        row.addView(spinner)
        binding.emailContainer.addView(row)
        // The holder is appended after the row is added to the container, and onCreate relies on
        // last() to fill that same row.
        emailRows.add(EmailFieldHolder(editText, spinner))
    }

    /**
     * Same layout as addEmailRow, except that the spinner gets explicit wrap-content params and
     * the field uses the phone input type.
     */
    fun addPhoneRow() {
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.bottomMargin = (8 * resources.displayMetrics.density).toInt()
        row.layoutParams = params
        val editText = EditText(this)
        editText.hint = "Номер телефона"
        editText.inputType = InputType.TYPE_CLASS_PHONE
        editText.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        editText.setTextColor(getColor(2131099711))
        editText.setHintTextColor(getColor(2131099710))
        editText.textSize = fontScale * 16f
        // Label order must stay in step with PHONE_TYPES.
        val types = arrayOf("Мобильный", "Домашний", "Рабочий", "Другой")
        val spinner = Spinner(this)
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, types)
        spinner.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        row.addView(editText)
        row.addView(spinner)
        binding.phoneContainer.addView(row)
        phoneRows.add(PhoneFieldHolder(editText, spinner))
    }

    fun showAddTagDialog() {
        // Reads the current tags from the hidden editors, trims them and drops blank ones, so the
        // dialog and its listener both see the same list.
        val tags = tagEditors.mapNotNull { editor ->
            editor.text?.toString()?.trim()?.toString()?.takeIf { !it.isBlank() }
        }
        DialogHelper.showTagInputDialog(this, "Добавить тег", tags, TagsConfirmListener(5, tags, this))
    }

    /**
     * Clears the container and tagEditors first, so a repeated call replaces the tags and never
     * adds to them.
     */
    fun showTags(tags: List<String>) {
        binding.tagsContainer.removeAllViews()
        tagEditors.clear()
        val group = ChipGroup(this, null)
        group.setSingleLine(false)
        // The "+" chip is added before the loop, so it always comes first in the group.
        val addChip = Chip(this, null)
        addChip.text = "+"
        addChip.textSize = 18f
        addChip.isClickable = true
        addChip.setChipBackgroundColorResource(2131099705)
        addChip.setTextColor(Color.WHITE)
        addChip.setChipMinHeight(36f)
        addChip.setOnClickListener(ContactEditClickListener(this, 1))
        group.addView(addChip)
        for (tag in tags) {
            val chip = Chip(this, null)
            chip.text = tag
            chip.setCloseIconVisible(true)
            chip.setChipBackgroundColorResource(2131100464)
            chip.setTextColor(getColor(2131100465))
            chip.setChipMinHeight(36f)
            // Each close-icon listener carries its own tag string as payload.
            chip.setOnCloseIconClickListener(PayloadClickListener(13, this, tag))
            group.addView(chip)
            // Скрытое поле хранит значение тега
            val editText = EditText(this)
            editText.setText(tag)
            editText.visibility = View.GONE
            tagEditors.add(editText)
        }
        binding.tagsContainer.addView(group)
    }

    fun setPhoto(bitmap: Bitmap) {
        // Scales the longest side down to 720 px at most. For example, 1920x1080 gives scale 0.375
        // and becomes 720x405, while 600x400 gives scale 1.2 and is kept as it is. Exactly 720
        // gives scale 1.0, which is not below 1, so that photo is also kept.
        val longSide = if (bitmap.width > bitmap.height) bitmap.width else bitmap.height
        // Уменьшаем так, чтобы длинная сторона была не больше 720 px
        val scale = 720f / longSide
        val photo = if (scale < 1.0f) {
            Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt(),
                (bitmap.height * scale).toInt(),
                true
            )
        } else {
            bitmap
        }
        val stream = ByteArrayOutputStream()
        // Encodes into memory at quality 90; the image view then shows the scaled bitmap, not the
        // encoded bytes.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        photoBytes = stream.toByteArray()
        binding.photoImage.setImageBitmap(photo)
        // Clears the padding and switches to center crop, so the photo fills the whole view.
        binding.photoImage.setPadding(0, 0, 0, 0)
        binding.photoImage.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    fun showPhotoDialog() {
        // Item order is gallery first, then camera.
        val options = arrayOf<CharSequence>("Выбрать из галереи", "Сделать фото")
        val builder = AlertDialogBuilder(this)
        val params = builder.params
        params.title = "Фото контакта"
        params.items = options
        params.onClickListener = DialogClickHandler(5, this)
        builder.setNegativeButton("Отмена", null)
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContactEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        repo = ContactRepository(this)
        // A missing extra gives 0, and so does any id that is not positive; both cases open the
        // form as a new contact.
        rawContactId = intent.getLongExtra("raw_contact_id", 0L)
        editMode = rawContactId > 0

        val prefs = getSharedPreferences("contacts_settings", MODE_PRIVATE)
        fontScale = prefs.getFloat("font_scale", 1.0f)

        binding.toolbar.title = if (editMode) "Редактировать" else "Новый контакт"
        binding.toolbar.setNavigationOnClickListener(
            ContactEditClickListener(
                this,
                0
            )
        )
        // AndroidX requires both launchers to be registered here, before the activity is started.
        // GetContent takes a MIME type string as input, and TakePicturePreview returns a Bitmap or
        // null.
        galleryLauncher = registerForActivityResult(
            ActivityResultContracts.GetContent(),
            ContactResultCallback(this, 0)
        )
        cameraLauncher = registerForActivityResult(
            ActivityResultContracts.TakePicturePreview(),
            ContactResultCallback(this, 1)
        )
        binding.photoImage.setOnClickListener(
            ContactEditClickListener(
                this,
                6
            )
        )
        binding.photoButton.setOnClickListener(
            ContactEditClickListener(
                this,
                7
            )
        )
        binding.birthdayInput.setOnClickListener(
            ContactEditClickListener(
                this,
                8
            )
        )
        binding.addEmailButton.setOnClickListener(
            ContactEditClickListener(
                this,
                3
            )
        )
        binding.addPhoneButton.setOnClickListener(
            ContactEditClickListener(
                this,
                2
            )
        )
        binding.cancelButton.setOnClickListener(
            ContactEditClickListener(
                this,
                4
            )
        )
        binding.saveButton.setOnClickListener(
            ContactEditClickListener(
                this,
                5
            )
        )

        if (editMode) {
            // If the contact is not found, onCreate returns here and the form is left with no
            // phone or e-mail rows.
            val contact = repo.getContact(rawContactId) ?: return
            binding.givenNameInput.setText(contact.givenName)
            binding.familyNameInput.setText(contact.familyName)
            binding.middleNameInput.setText(contact.middleName)
            binding.companyInput.setText(contact.organization?.company)
            binding.titleInput.setText(contact.organization?.title)
            binding.noteInput.setText(contact.note)
            binding.nicknameInput.setText(contact.nickname)

            // Дата рождения
            contact.events.firstOrNull { it.type == android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY }
                ?.let { birthday ->
                    val raw = birthday.date
                    // The field shows the reformatted date, while its tag keeps the raw string as
                    // stored.
                    binding.birthdayInput.setText(reformatDate(raw))
                    binding.birthdayInput.tag = raw
                }

            // Телефоны
            contact.phones.forEach { phone ->
                addPhoneRow()
                phoneRows.last().editText.setText(phone.number)
                // A type the spinner lacks leaves the first.
                phoneRows.last().spinner.setSelection(maxOf(0, PHONE_TYPES.indexOf(phone.type)))
            }
            // Guarantees at least one empty phone row when the contact has no phones.
            if (phoneRows.isEmpty()) addPhoneRow()

            // Email
            contact.emails.forEach { email ->
                addEmailRow()
                emailRows.last().editText.setText(email.address)
                // An unknown type gives indexOf -1, which maxOf turns into 0, so the spinner shows
                // the first label.
                emailRows.last().spinner.setSelection(maxOf(0, EMAIL_TYPES.indexOf(email.type)))
            }
            // Guarantees at least one empty e-mail row when the contact has no e-mails.
            if (emailRows.isEmpty()) addEmailRow()

            // Адрес
            contact.addresses.firstOrNull()?.let { addr ->
                binding.streetInput.setText(addr.street)
                binding.cityInput.setText(addr.city)
            }

            // Сайт
            contact.websites.firstOrNull()?.let { if (it.isNotBlank()) binding.websiteInput.setText(it) }

            // Теги
            showTags(contact.tags)

        } else {
            // Новый контакт — предзаполнение
            val phone = intent.getStringExtra("phone")
            val email = intent.getStringExtra("email")
            val name = intent.getStringExtra("name")
            if (!name.isNullOrBlank()) {
                // The first word becomes the given name and the rest become the family name, so "A
                // B C" gives "A" and "B C".
                val parts = name.trim().split(" ")
                if (parts.isNotEmpty()) binding.givenNameInput.setText(parts[0])
                if (parts.size > 1) binding.familyNameInput.setText(parts.drop(1).joinToString(" "))
            }
            // A new contact always starts with exactly one phone row and one e-mail row, filled
            // from the extras when these are present.
            addPhoneRow()
            if (!phone.isNullOrBlank()) phoneRows.last().editText.setText(phone)
            addEmailRow()
            if (!email.isNullOrBlank()) emailRows.last().editText.setText(email)
        }
    }

    override fun onResume() {
        super.onResume()
        val prefs = getSharedPreferences("contacts_settings", MODE_PRIVATE)
        // Read again because the setting may have changed while the activity was in the
        // background. Each field keeps its own base size, so a scale of 1.25 gives 30 for the
        // given name and 20 for the row fields.
        fontScale = prefs.getFloat("font_scale", 1.0f)
        binding.givenNameInput.textSize = 24f * fontScale
        binding.familyNameInput.textSize = 18f * fontScale
        binding.middleNameInput.textSize = 18f * fontScale
        binding.companyInput.textSize = 16f * fontScale
        binding.titleInput.textSize = 15f * fontScale
        binding.noteInput.textSize = 16f * fontScale
        binding.nicknameInput.textSize = 16f * fontScale
        phoneRows.forEach { it.editText.textSize = 16f * fontScale }
        emailRows.forEach { it.editText.textSize = 16f * fontScale }
        tagEditors.forEach { it.textSize = 16f * fontScale }
    }

}
