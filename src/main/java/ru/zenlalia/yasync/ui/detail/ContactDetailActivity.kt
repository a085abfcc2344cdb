/*
 * Shows one contact's details and lets the user call, message, open messenger chats and replace
 * the stored photo. onCreate inflates the layout, reads the raw contact id from the intent, and
 * registers the toolbar, photo button and result handlers. onResume then calls populateContact,
 * which reloads the contact through ContactRepository and rebuilds the header, action buttons,
 * info rows, tag chips and account section each time. The info rows are built by addSectionHeader
 * and addRow, and both use the dp helper. callPhone and onRequestPermissionsResult share
 * pendingPhone to finish a call after a permission prompt, and savePhoto writes a new photo to the
 * provider and then repopulates the screen.
 */
package ru.zenlalia.yasync.ui.detail

import listeners.ItemClickListener

import app.contacts.ContactRepository

import android.content.ContentProviderOperation
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.activity.result.contract.ActivityResultContracts

import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar

import app.contacts2.AccountTypes
import app.contacts2.ContactFull
import app.contacts2.LinkedMessenger

import java.io.ByteArrayOutputStream
import java.util.Locale

import databinding.ContactDetailBinding

import actions.DetailAction

import listeners.ContactDetailClickListener
import listeners.ContactMenuHandler
import listeners.PhoneActionListener

import app.handlers.ActionClickListener
import app.handlers.PayloadClickListener

import chat.ChatIntentListener

import ru.zenlalia.yasync.R

class ContactDetailActivity : AppCompatActivity() {

    lateinit var binding: ContactDetailBinding
    lateinit var repo: ContactRepository
    /**
     * Id of the raw contact shown here and the one savePhoto writes to; it is 0 when the intent
     * carries no EXTRA_RAW_CONTACT_ID.
     */
    var rawContactId: Long = 0
    /**
     * Holds the last result of repo.getContact and is refreshed on every populateContact; it stays
     * null when the lookup found nothing.
     */
    var contact: ContactFull? = null
    /**
     * The result launchers are assigned in onCreate because registerForActivityResult has to run
     * before the activity reaches the started state.
     */
    lateinit var pickLauncher: ActivityResultLauncher<String>
    lateinit var takePhotoLauncher: ActivityResultLauncher<Void?>
    lateinit var pickImageLauncher: ActivityResultLauncher<Intent>
    /**
     * Holds the number that waits for the CALL_PHONE permission answer; callPhone sets it and
     * onRequestPermissionsResult clears it.
     */
    var pendingPhone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContactDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        repo = ContactRepository(this)
        // A missing extra defaults to 0, which is passed on to repo.getContact as is.
        rawContactId = intent.getLongExtra(EXTRA_RAW_CONTACT_ID, 0)

        // Each handler object gets the activity and an integer code; the same listener classes
        // appear again below with other codes.
        binding.toolbar.setNavigationOnClickListener(ContactDetailClickListener(this, 3))
        binding.toolbar.setOnMenuItemClickListener(ContactMenuHandler(this, 0))

        // Each launcher gets its own ContactMenuHandler instance with a distinct code, and that
        // instance's onActivityResult is bound as the callback.
        pickImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ContactMenuHandler(this, 1)::onActivityResult)
        pickLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), ContactMenuHandler(this, 2)::onActivityResult)

        takePhotoLauncher = registerForActivityResult(ActivityResultContracts.TakePicturePreview(), ContactMenuHandler(this, 3)::onActivityResult)
        binding.photoButton.setOnClickListener(ContactDetailClickListener(this, 0))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, because REQ_CALL asks for CALL_PHONE alone.
        if (requestCode == REQ_CALL && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // On a grant, callPhone runs again and now passes its permission check; on a denial
            // the dialer opens instead, since ACTION_DIAL needs no permission.
            pendingPhone?.let { callPhone(it) }
        } else if (requestCode == REQ_CALL) {
            // Без разрешения открываем номеронабиратель
            pendingPhone?.let { startActivity(Intent(Intent.ACTION_DIAL, "tel:$it".toUri())) }
        }
        // Cleared after every request code, so a stored number cannot be dialled by a later,
        // unrelated result.
        pendingPhone = null
    }

    override fun onResume() {
        super.onResume()
        // Repopulating on each resume makes the screen show changes made while the activity was
        // paused, for example edits made in another app.
        populateContact()
    }

    // Рейсит данные контакта из Contacts Provider
    fun populateContact() {
        // Both the field and the local shadow are updated; an unknown id returns early and leaves
        // the views from the previous call in place.
        contact = repo.getContact(rawContactId)
        val contact = contact ?: return

        // ===== 1. Header =====
        binding.nameText.text = contact.displayName

        // Звезда в тулбаре
        val favItem = binding.toolbar.menu.findItem(R.id.action_toggle_favorite)
        // findItem returns null when the menu has no such item, so the star icon is set only when
        // the item exists.
        favItem?.setIcon(
            if (contact.isFavorite) android.R.drawable.btn_star_big_on
            else android.R.drawable.btn_star_big_off
        )
        val org = contact.organization
        if (org != null) {
            // Blank parts are dropped before joining, so a title with a null company shows just
            // the title, and both together show as "title, company".
            val parts = listOf(org.title, org.company).filter { !it.isNullOrBlank() }
            if (parts.isNotEmpty()) {
                binding.subtitleText.text = parts.joinToString(", ")
                binding.subtitleText.visibility = View.VISIBLE
            }
        }

        // ===== 2. Главное фото =====
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val screenHeight = resources.displayMetrics.heightPixels

        // Задаем размеры для разных режимов отображения
        val collapsedHeight = (screenHeight * 0.30).toInt()
        // Example: a screen 2000 px tall gives a collapsed height of 600 px, an expanded height of
        // 1000 px and 300 px for the initials header.
        val expandedHeight = (screenHeight * 0.50).toInt()
        val initialsHeight = (screenHeight * 0.15).toInt()

        val headerLayout = binding.header

        // With a photo, the header starts at the collapsed height in portrait, and a tap toggles
        // its height; in landscape the layout height is left alone and no toggle is set.
        if (contact.photoUri != null) {
            binding.photoImage.setImageURI(contact.photoUri)
            binding.photoImage.visibility = View.VISIBLE
            binding.initialsText.visibility = View.GONE

            if (!isLandscape) {
                val lp = headerLayout.layoutParams
                lp.height = collapsedHeight
                headerLayout.layoutParams = lp
            }

            // Включаем переключение режимов по тапу
            if (!isLandscape) {
                // The listener compares the current height with collapsedHeight. In the 2000 px
                // example, exactly 600 grows to 1000, and any other value, including one caught
                // mid-animation, shrinks back to 600.
                headerLayout.setOnClickListener {
                    // ТУТ ПРОИСХОДИТ ЭТО ПРИКОЛЬНОЕ РАСШИРЕНИЕ ФОТО!
                    // Мы берем ТЕКУЩУЮ высоту из параметров лейаута
                    val currentHeight = headerLayout.layoutParams.height

                    // Определяем новую высоту на основе текущей
                    val newHeight = if (currentHeight == collapsedHeight) {
                        expandedHeight // Было 30%, становится 50%
                    } else {
                        collapsedHeight // Назад к 30%
                    }

                    // Анимируем изменение
                    val anim = android.animation.ValueAnimator.ofInt(currentHeight, newHeight)
                    // Each animation frame writes the height back and reassigns layoutParams,
                    // which makes the header lay itself out again at that height.
                    anim.addUpdateListener { valueAnimator ->
                        val value = valueAnimator.animatedValue as Int
                        val layoutParams = headerLayout.layoutParams
                        layoutParams.height = value
                        headerLayout.layoutParams = layoutParams
                    }
                    anim.duration = 300
                    anim.start()
                }
            }
        } else {
            binding.photoImage.visibility = View.GONE
            binding.initialsText.visibility = View.VISIBLE

            val name = contact.displayName.trim()
            val parts = name.split(" ")
            // Takes the first letters of the first two space-separated words, so "ab cd ef" gives
            // "AC". A single word gives its first letter, and an empty name gives an empty string.
            val initials = if (parts.size >= 2) {
                "${parts[0].firstOrNull() ?: ""}${parts[1].firstOrNull() ?: ""}"
            } else if (parts.isNotEmpty()) {
                parts[0].firstOrNull()?.toString() ?: ""
            } else "?"
            binding.initialsText.text = initials.uppercase()

            headerLayout.setBackgroundColor(android.graphics.Color.parseColor("#6C63FF"))
            binding.initialsText.background = null

            if (!isLandscape) {
                val lp = headerLayout.layoutParams
                lp.height = initialsHeight
                headerLayout.layoutParams = lp
            }
            // Removes any tap toggle left from an earlier call that had a photo, so the initials
            // header cannot be expanded.
            headerLayout.setOnClickListener(null)
        }

        val phone = contact.phones.firstOrNull()
        val email = contact.emails.firstOrNull()

        // With no phone, the call and SMS buttons are disabled; a phone enables them again. Only
        // the first phone and the first email are wired to the buttons.
        if (phone != null) {
            binding.callButton.isEnabled = true
            binding.smsButton.isEnabled = true
            binding.callButton.setOnClickListener(PhoneActionListener(this, phone, 0))
            binding.smsButton.setOnClickListener(PhoneActionListener(this, phone, 1))
        } else {
            binding.callButton.isEnabled = false
            binding.smsButton.isEnabled = false
        }

        if (email != null) {
            binding.emailButton.visibility = View.VISIBLE
            binding.emailButton.setOnClickListener ( PayloadClickListener(10, this, email))
        }

        val container = binding.infoContainer
        // The container is cleared first because populateContact runs on every resume and would
        // otherwise append duplicate rows.
        container.removeAllViews()

        // Телефоны (с метками из БД)
        if (contact.phones.isNotEmpty()) {
            addSectionHeader(container, "Телефоны")
            // getTypeLabel turns the stored type code into a localized label and uses the custom
            // label text for a custom type; a null label is passed as an empty string.
            contact.phones.forEach { p ->
                val labelName = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                    resources, p.type, p.label ?: ""
                ).toString()
                addRow(container, labelName, p.number, ItemClickListener(7, this, p))
            }
        }

        // Email (с метками из БД)
        if (contact.emails.isNotEmpty()) {
            addSectionHeader(container, "Email")
            contact.emails.forEach { e ->
                val labelName = ContactsContract.CommonDataKinds.Email.getTypeLabel(
                    resources, e.type, e.label ?: ""
                ).toString()
                addRow(container, labelName, e.address, ItemClickListener(8, this, e))
            }
        }

        // Адреса (с метками из БД)
        if (contact.addresses.isNotEmpty()) {
            addSectionHeader(container, "Адреса")
            // Each address shows its formatted text when present. Otherwise street, city, region
            // and country are joined with commas and nulls are skipped, so a street and city alone
            // give "street, city".
            contact.addresses.forEach { a ->
                val formatted = a.formattedAddress
                    ?: listOfNotNull(a.street, a.city, a.region, a.country).joinToString(", ")
                val labelName = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(
                    resources, a.type, a.label ?: ""
                ).toString()
                addRow(container, labelName, formatted, null)
            }
        }

        // Организация
        val orgg = contact.organization
        if (orgg != null) {
            addSectionHeader(container, "Организация")
            // Only non-null organization fields get rows, but the section header is added even
            // when all three fields are null.
            orgg.company?.let { addRow(container, "Компания", it, null) }
            orgg.title?.let { addRow(container, "Должность", it, null) }
            orgg.department?.let { addRow(container, "Отдел", it, null) }
        }

        // Сайты
        if (contact.websites.isNotEmpty()) {
            addSectionHeader(container, "Сайты")
            // Website rows use the ItemClickListener constructor that takes the URL string
            // directly.
            contact.websites.forEach { w ->
                addRow(container, "URL", w, ItemClickListener(w, this))
            }
        }

        // Дни рождения / события (с метками из БД)
        if (contact.events.isNotEmpty()) {
            addSectionHeader(container, "События")
            contact.events.forEach { ev ->
                val labelName = ContactsContract.CommonDataKinds.Event.getTypeLabel(
                    resources, ev.type, ev.label ?: ""
                ).toString()
                // Event dates are shown as stored, without any formatting.
                addRow(container, labelName, ev.date, null)
            }
        }

        // Мессенджеры
        if (contact.ims.isNotEmpty()) {
            addSectionHeader(container, "Мессенджеры")
            // The integer protocol is mapped to a display name; -1 and unknown values fall back to
            // the custom protocol text, or to a generic label when that text is blank.
            contact.ims.forEach { im ->
                val protocol = when (im.protocol) {
                    -1 -> (im.customProtocol ?: "").ifBlank { "Другое" }
                    0 -> "AIM"
                    3 -> "Skype"
                    5 -> "Google Talk"
                    7 -> "Jabber"
                    6 -> "ICQ"
                    2 -> "Yahoo"
                    4 -> "QQ"
                    1 -> "MSN"
                    8 -> "Netmeeting"
                    else -> (im.customProtocol ?: "").ifBlank { "Мессенджер" }
                }

                // Формируем Intent для открытия чата в соответствующем приложении
                val rawProto = im.customProtocol?.lowercase(Locale.ROOT) ?: ""
                // The custom protocol text, lowercased with Locale.ROOT, picks the target app by
                // substring, and the first matching branch wins, so branch order matters. The
                // Jabber branch is reached only when the text matched none of the named apps, and
                // a null intent leaves the row without a click handler.
                val intent = when {
                    rawProto.contains("telegram") || rawProto.contains("tg") -> {
                        // An all-digit value is treated as a numeric user id. Otherwise everything
                        // after the first "@" is used as the domain, and a value without "@" is
                        // kept whole.
                        val uri = if (im.data.all { it.isDigit() }) {
                            // Если данные — ID, используем специальную ссылку
                            Uri.parse("tg://openmessage?user_id=${im.data}")
                        } else {
                            // Если данные — логин или номер, используем resolve
                            val cleanLogin = im.data.substringAfter("@")
                            Uri.parse("tg://resolve?domain=$cleanLogin")
                        }
                        Intent(Intent.ACTION_VIEW, uri).apply { `package` = "org.telegram.messenger" }
                    }
                    rawProto.contains("whatsapp") || rawProto.contains("wa") -> {
                        // Removes every character except digits and "+", so "+1 (555) 123-4567"
                        // becomes "+15551234567".
                        val cleanNumber = im.data.replace(Regex("[^\\d+]"), "")
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$cleanNumber")).apply {
                            `package` = "com.whatsapp"
                        }
                    }
                    rawProto.contains("viber") -> {
                        val cleanNumber = im.data.replace(Regex("[^\\d+]"), "")
                        Intent(Intent.ACTION_VIEW, Uri.parse("viber://chat?number=$cleanNumber"))
                    }
                    rawProto.contains("max") || rawProto.contains("vk") || rawProto.contains("вконтакте") || rawProto.contains("mail.ru") -> {
                        // The value is cut after the first "id" and then after the first "@", so
                        // "id123" gives "123"; text that contains neither marker is kept whole.
                        val vkId = im.data.substringAfter("id").substringAfter("@")
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.me/$vkId")).apply {
                            `package` = "ru.mail.max"
                        }
                    }
                    im.protocol == 7 -> {
                        Intent(Intent.ACTION_VIEW, Uri.parse("xmpp:${im.data}?message"))
                    }
                    else -> null
                }

                if (intent != null) {
                    // Rows that have a chat intent get a speech-bubble prefix and a
                    // ChatIntentListener; the other rows are plain.
                    addRow(container, "💬 $protocol", im.data, ChatIntentListener(this, intent, protocol, 2))
                } else {
                    addRow(container, protocol, im.data, null)
                }
            }
        }

        // ═══ ПРИВЯЗАННЫЕ МЕССЕНДЖЕРЫ ═══
        val linkedMessengers = mutableListOf<LinkedMessenger>()
        // seenAccountTypes keeps linked entries from repeating. Method 1 adds account types to it,
        // and method 2 skips any messenger whose matcher accepts one of the stored strings.
        val seenAccountTypes = mutableSetOf<String>()

        // Способ 1: Поиск через account_type raw_contact
        repo.contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.ACCOUNT_NAME),
            "${ContactsContract.RawContacts.CONTACT_ID} = ? AND ${ContactsContract.RawContacts.DELETED} = 0",
            arrayOf(contact.contactId.toString()), null
        )?.use { rawCur ->
            while (rawCur.moveToNext()) {
                // Method 1 walks the non-deleted raw contacts aggregated into this contact. A raw
                // contact is kept only if its account type matches a known messenger type, that
                // type is not yet seen, and repo.getPrimaryValue returns a value. The type is
                // marked seen only after all three checks pass.
                val rcId = rawCur.getLong(0)
                val accType = rawCur.getString(1) ?: continue
                val accName = rawCur.getString(2) ?: ""

                val messenger = AccountTypes.messengerTypes.find { it.matchesAccountType(accType) } ?: continue
                if (seenAccountTypes.contains(accType)) continue

                val username = repo.getPrimaryValue(rcId) ?: continue
                seenAccountTypes.add(accType)
                linkedMessengers.add(LinkedMessenger(
                    messenger.getDisplayName(), accName, username,
                    messenger.buildLink(username), messenger.getPackageName(), messenger.getEmoji()
                ))
            }
        }

        // Способ 2: Обратный поиск — совпадение номеров телефонов
        if (contact.phones.isNotEmpty()) {
            // Method 2 compares normalized numbers, and blank normalized results are dropped so
            // that they cannot match each other.
            val myPhones = contact.phones.map { ContactRepository.normalizePhone(it.number) }.filter { it.isNotBlank() }.toSet()

            // For each messenger type that method 1 did not find, every non-deleted raw contact on
            // the device is queried, and then the phone rows of each matching raw contact are
            // scanned. All of this runs inside populateContact, on the main thread and on every
            // resume.
            for (messenger in AccountTypes.messengerTypes) {
                // Если этот тип аккаунта уже нашли через account_type — пропускаем
                if (seenAccountTypes.any { messenger.matchesAccountType(it) }) continue

                // Ищем все raw_contacts с этим account_type
                val rcIds = mutableListOf<Pair<Long, String>>()
                repo.contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    arrayOf(ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.ACCOUNT_NAME),
                    "${ContactsContract.RawContacts.DELETED} = 0",
                    null, null
                )?.use { rc ->
                    while (rc.moveToNext()) {
                        val at = rc.getString(1) ?: continue
                        if (messenger.matchesAccountType(at)) {
                            rcIds.add(rc.getLong(0) to (rc.getString(2) ?: ""))
                        }
                    }
                }

                // Для каждого найденного raw_contact_id, берём его телефоны и сравниваем с нашими
                for ((rcId, accName) in rcIds) {
                    var username: String? = null
                    // The first phone row whose normalized number is in myPhones ends the scan.
                    // Its raw number becomes the username, or the account name is used when the
                    // number is blank.
                    repo.contentResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                        "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?",
                        arrayOf(rcId.toString(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
                        null
                    )?.use { pc ->
                        while (pc.moveToNext()) {
                            val num = pc.getString(0) ?: continue
                            // Есть совпадение?
                            if (ContactRepository.normalizePhone(num) in myPhones) {
                                // Совпавший номер служит именем пользователя
                                username = if (num.isBlank()) accName else num
                                break
                            }
                        }
                    }
                    if (username != null) {
                        seenAccountTypes.add(messenger.getPackageName())
                        linkedMessengers.add(LinkedMessenger(
                            messenger.getDisplayName(), accName, username!!,
                            messenger.buildLink(username!!), messenger.getPackageName(), messenger.getEmoji()
                        ))
                        // The loop stops after the first matching raw contact, so method 2 adds at
                        // most one entry for each messenger type.
                        break
                    }
                }
            }
        }

        if (linkedMessengers.isNotEmpty()) {
            addSectionHeader(container, "Привязанные мессенджеры")
            // Each linked messenger becomes a clickable row with fixed value text and an
            // ItemClickListener that carries the entry.
            linkedMessengers.forEach { lm ->
                addRow(container, "${lm.emoji} ${lm.messengerName}", "Открыть чат", ItemClickListener(10, lm, this))
            }
        }

        // Прочее
        contact.nickname?.let {
            addSectionHeader(container, "Другое")
            addRow(container, "Никнейм", it, null)
        }
        // Note rows pass an empty label, which addRow omits, so only the note text shows.
        contact.note?.let {
            addSectionHeader(container, "Заметки")
            addRow(container, "", it, null)
        }

        // Теги/группы
        binding.tagGroup.visibility = View.VISIBLE
        // The chips are rebuilt on each call, and the "+" chip is always added before the
        // contact's tags.
        binding.tagGroup.removeAllViews()

        val addChip = Chip(this).apply {
            text = "+"
            textSize = 18f
            isClickable = true
            setChipBackgroundColorResource(R.color.text_hint)
            setTextColor(android.graphics.Color.WHITE)
            chipMinHeight = 36f
            // this@ContactDetailActivity is needed because, inside apply, this refers to the Chip.
            setOnClickListener ( ContactDetailClickListener(this@ContactDetailActivity, 1))
        }
        binding.tagGroup.addView(addChip)

        contact.tags.forEach { tag ->
            val chip = Chip(this).apply {
                text = tag
                isClickable = true
                setChipBackgroundColorResource(R.color.on_primary)
                setTextColor(getColor(R.color.primary))
                chipMinHeight = 36f
                setOnClickListener ( ContactDetailClickListener(this@ContactDetailActivity, 2))
            }
            binding.tagGroup.addView(chip)
        }

        // Аккаунт
        contact.accountName?.takeIf { it.isNotBlank() }?.let { accName ->
            addSectionHeader(container, "Аккаунт")
            // The first substring check that matches, ignoring case, names the account, while this
            // app's own type is also matched exactly. Any other type shows as it is stored, and a
            // null type shows the local label. The whole section is skipped when the account name
            // is null or blank.
            val displayName = contact.accountType?.let { type ->
                when {
                    type.contains("google", true) -> "Google"
                    type.contains("samsung", true) -> "Samsung"
                    type.contains("yandex", true) || type == "ru.zenlalia.yasync" -> "Яндекс (ZenlaLia.YASYNC)"
                    type.contains("exchange", true) || type.contains("outlook", true) -> "Exchange / Outlook"
                    type.contains("xiaomi", true) || type.contains("miui", true) -> "Xiaomi"
                    type.contains("huawei", true) -> "Huawei"
                    type.contains("telegram", true) -> "Telegram"
                    type.contains("whatsapp", true) -> "WhatsApp"
                    type.contains("viber", true) -> "Viber"
                    else -> type
                }
            } ?: "Локальный"
            addRow(container, displayName, accName, null)
        }
    }

    fun callPhone(clean: String) {
        // Without CALL_PHONE, the number is stored and permission is requested; the call then
        // continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            pendingPhone = clean
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CALL_PHONE), REQ_CALL)
            return
        }
        val callIntent = Intent(Intent.ACTION_CALL, "tel:$clean".toUri())
        // If starting ACTION_CALL throws, the dialer opens with the same number instead.
        try {
            startActivity(callIntent)
        } catch (e: Exception) {
            startActivity(Intent(Intent.ACTION_DIAL, "tel:$clean".toUri()))
        }
    }

    fun savePhoto(photo: Bitmap) {
        // The longer side, floored at 720, sets the scale, so only images longer than 720 px are
        // shrunk. For example, 1440x1080 gives a scale of 0.5 and a 720x540 result, while 600x400
        // gives a scale of 1 and is kept as is.
        val resized = if (photo.width > photo.height) maxOf(720f, photo.width.toFloat()) else maxOf(720f, photo.height.toFloat())
        val scale = 720f / resized

        val finalPhoto = if (scale < 1.0f) {
            Bitmap.createScaledBitmap(photo, (photo.width * scale).toInt(), (photo.height * scale).toInt(), true)
        } else photo

        val stream = ByteArrayOutputStream()
        // The image is compressed to JPEG at quality 90 in memory, and these bytes go straight
        // into the photo data row.
        finalPhoto.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        val bytes = stream.toByteArray()

        val rcId = rawContactId
        val selection = "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?"
        val selectionArgs = arrayOf(rcId.toString(), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)

        val ops = ArrayList<ContentProviderOperation>()

        // The delete of the existing photo rows for this raw contact must come before the insert,
        // because the same selection would also remove the new row if run afterwards. Both
        // operations are sent in one applyBatch call.
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
            .withSelection(selection, selectionArgs).build())

        // The photo row is attached to the raw contact passed in EXTRA_RAW_CONTACT_ID.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI
        ).withValue(ContactsContract.Data.RAW_CONTACT_ID, rcId
            ).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
        ).withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, bytes
        ).withValue(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1
        ).withValue(ContactsContract.CommonDataKinds.Photo.IS_PRIMARY, 1).build())
        // A failed batch is logged and reported in a snackbar; the screen is left as it was.
        try {
            repo.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
            Log.d("ContactRepo", "Фото контакта $rcId обновлено (${bytes.size} bytes)")
        } catch (e: Exception) {
            Log.e("ContactRepo", "Ошибка записи фото контакта $rcId", e)
            Snackbar.make(binding.root, "Ошибка: ${e.message}", Snackbar.LENGTH_SHORT).show()
            return
        }
        // Reloads the contact so that the header picks up the new photo.
        populateContact()
        Snackbar.make(binding.root, "Фото обновлено", Snackbar.LENGTH_SHORT).show()
    }

    fun addSectionHeader(container: LinearLayout, title: String) {
        val tv = TextView(this).apply {
            text = title
            setTextColor(getColor(R.color.text_hint))
            textSize = 13f
            // Padding is given in dp and converted to pixels by dp().
            setPadding(0, dp(16), 0, dp(4))
            letterSpacing = 0.08f
        }
        container.addView(tv)
    }

    fun addRow(container: LinearLayout, label: String, value: String, onClick: DetailAction?) {
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(8), 0, dp(8))
            onClick?.let {
                isClickable = true
                isFocusable = true
                // Reads the theme's selectableItemBackground resource id from styled attributes,
                // which are recycled right after; 0 is used when the attribute is not found.
                val attrs = obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
                val ripple = attrs.getResourceId(0, 0)
                attrs.recycle()
                setBackgroundResource(ripple)

                // Clicks on the row are handed to the given action through ActionClickListener
                // with code 12.
                setOnClickListener (ActionClickListener(12, it))
            }
        }
        // A blank label is omitted, which leaves only the value line.
        if (!label.isNullOrBlank()) {
            row.addView(TextView(this).apply {
                text = label
                setTextColor(getColor(R.color.text_secondary))
                textSize = 12f
            })
        }
        row.addView(TextView(this).apply {
            text = value
            setTextColor(getColor(R.color.text_primary))
            textSize = 15f
            setPadding(0, dp(2), 0, 0)
        })
        container.addView(row)
    }

    /**
     * Converts dp to pixels and truncates the result; at a density of 2.75, dp(16) returns 44.
     */
    fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    companion object {
        const val EXTRA_RAW_CONTACT_ID = "raw_contact_id"

        // The request code that onRequestPermissionsResult matches for the CALL_PHONE prompt.
        const val REQ_CALL = 101
    }
}
