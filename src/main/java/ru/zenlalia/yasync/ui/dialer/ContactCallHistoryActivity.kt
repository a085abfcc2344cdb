/*
 * Shows one phone number's call history with a header for the matching contact. onCreate reads the
 * number from the launching intent and wires the header, the dial and SMS buttons, the list and a
 * scroll listener. onResume looks up the contact through the contacts provider, fills the header,
 * resets paging and loads the first page. loadCallHistory reads the call log in pages of pageSize
 * rows, appends them to items and hands the adapter a copy. The scroll listener calls it again
 * near the list's end, and offset, hasMore and items are the paging state these paths share.
 */
package ru.zenlalia.yasync.ui.dialer

import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.CallLog
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.calllog.ContactCallHelper
import app.draterix.MultiTypeAdapter
import app.ui.callbacks.ActionHandler
import app.contacts2.CallLogEntry
import app.contacts2.DialerContactInfo

import databinding.CallHistoryBinding

class ContactCallHistoryActivity : AppCompatActivity() {

    internal lateinit var binding: CallHistoryBinding
    /**
     * Holds every page loaded since the last onResume; the adapter is given a copy of this list
     * after each page.
     */
    internal val items = mutableListOf<CallLogEntry>()
    internal var adapter: MultiTypeAdapter? = null
    private lateinit var repo: ContactCallHelper

    private var phoneNumber: String = ""
    /**
     * Index of the next call-log row to read; it grows by the size of each loaded page and goes
     * back to zero in onResume.
     */
    private var offset = 0
    private val pageSize = 30
    /**
     * True only while loadCallHistory runs; the scroll listener skips loading while it is set.
     */
    internal var loading = false
    /**
     * Becomes false once a page comes back empty, which stops scroll-triggered loads until
     * onResume sets it again.
     */
    internal var hasMore = true

    companion object {
        private const val initialOffset = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CallHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        repo = ContactCallHelper(this)

        // Without a number there is nothing to look up, so the activity closes before any view is
        // wired.
        val extraNumber = intent.getStringExtra("extra_number")
        if (extraNumber == null) {
            finish()
            return
        }
        phoneNumber = extraNumber

        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        // The resizable header is used only in portrait; in landscape the layout's own height
        // stays.
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (!isLandscape) {
            val screenHeight = resources.displayMetrics.heightPixels
            // Example: on a 2000-pixel-tall screen the header is 600 pixels collapsed and 1000
            // pixels expanded.
            val collapsedHeight = (screenHeight * 0.3).toInt()
            val expandedHeight = (screenHeight * 0.5).toInt()
            // Captured by the click listener below, so the toggle state persists across taps.
            var isExpanded = false

            val avatarFrame = binding.avatarFrame
            val frameParams = avatarFrame.layoutParams
            frameParams.height = collapsedHeight
            avatarFrame.layoutParams = frameParams

            // Tapping the header toggles between the collapsed and expanded heights
            avatarFrame.setOnClickListener {
                isExpanded = !isExpanded
                // The flag is flipped first, so a tap that expands animates from collapsed to
                // expanded, and the next tap runs the reverse.
                val fromHeight = if (isExpanded) collapsedHeight else expandedHeight
                val toHeight = if (isExpanded) expandedHeight else collapsedHeight

                ValueAnimator.ofInt(fromHeight, toHeight).apply {
                    duration = 250
                    addUpdateListener {
                        // Reassigning the params on each frame requests a new layout at the
                        // animated height.
                        val animatedParams = avatarFrame.layoutParams
                        animatedParams.height = it.animatedValue as Int
                        avatarFrame.layoutParams = animatedParams
                    }
                    start()
                }
            }
        }

        binding.callButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = android.net.Uri.fromParts("tel", phoneNumber, null)
            }
            startActivity(intent)
        }

        binding.smsButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = android.net.Uri.parse("sms:$phoneNumber")
            }
            startActivity(intent)
        }

        binding.recyclerView.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this)
        adapter = MultiTypeAdapter(ActionHandler(23, this))
        binding.recyclerView.adapter = adapter

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager as LinearLayoutManager
                val totalItemCount = lm.itemCount
                val lastVisibleItem = lm.findLastVisibleItemPosition()
                
                // Prefetches when within five rows of the end: with 30 items loaded, a last
                // visible position of 25 triggers the next page.
                if (!loading && hasMore && lastVisibleItem >= totalItemCount - 5) {
                    loadCallHistory()
                }
            }
        })
    }

    /**
     * Runs on every return to the screen, so the list is rebuilt from the first page rather than
     * added to the earlier contents.
     */
    override fun onResume() {
        super.onResume()

        offset = initialOffset
        hasMore = true
        items.clear()

        val ctx = repo.target
        var contactInfo: DialerContactInfo? = null

        if (!TextUtils.isEmpty(phoneNumber)) {
            val uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber)
            )
            val projection = arrayOf(
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_URI,
            )
            // Only the first matching contact is used; its id, name and photo are read by position
            // in projection order.
            ctx.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val cId = cursor.getLong(0)
                    val cName = cursor.getString(1)
                    val cPhoto = cursor.getString(2)

                    // Prefer this app's raw contact, then Google/local/accountless ones, else the first found
                    var rawId = -1L
                    ctx.contentResolver.query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        arrayOf(ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE),
                        "${ContactsContract.RawContacts.CONTACT_ID} = ?",
                        arrayOf(cId.toString()),
                        null
                    )?.use { rc ->
                        while (rc.moveToNext()) {
                            val currentRawId = rc.getLong(0)
                            val acc = rc.getString(1)
                            // The first row becomes the default. Later rows with a null, Google or
                            // local-prefixed account overwrite it, so the last such row wins,
                            // while a row with the app's own account type ends the loop at once.
                            // Example: rows A (other account), B (com.google), C (null) give C.
                            if (rawId == -1L) rawId = currentRawId
                            if (acc == "ru.zenlalia.yasync") { rawId = currentRawId; break }
                            if (acc == null) rawId = currentRawId
                            if (acc == "com.google") rawId = currentRawId
                            if (acc != null && acc.startsWith("local")) rawId = currentRawId
                        }
                    }
                    // When no raw contact row exists, the aggregate contact id is stored in the
                    // raw contact field.
                    contactInfo = DialerContactInfo(rawId.takeIf { it != -1L } ?: cId, cName, cPhoto)
                }
            }
        }

        // Provider values take precedence, and intent extras fill in only when the lookup found
        // nothing; a contactId of -1 means neither source had one.
        val name = contactInfo?.name ?: intent.getStringExtra("extra_name")
        val photoUri = contactInfo?.photoUri ?: intent.getStringExtra("extra_photo_uri")
        val contactId = contactInfo?.rawContactId ?: intent.getLongExtra("extra_contact_id", -1L)

        binding.nameView.text = if (!name.isNullOrEmpty()) name else phoneNumber
        
        // A known name shows the number underneath and hides the call button; an unnamed number
        // becomes the title and keeps the call button visible.
        if (!name.isNullOrEmpty()) {
            binding.numberView.text = phoneNumber
            binding.numberView.visibility = View.VISIBLE
            binding.callButton.visibility = View.GONE

            var photoSet = false
            if (!photoUri.isNullOrEmpty()) {
                try {
                    // From Android P onward ImageDecoder is used; older versions decode from a
                    // stream, which gives null when the stream cannot be opened.
                    val bitmap = when {
                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P -> {
                            android.graphics.ImageDecoder.decodeBitmap(
                                android.graphics.ImageDecoder.createSource(contentResolver, Uri.parse(photoUri))
                            )
                        }
                        else -> {
                            contentResolver.openInputStream(Uri.parse(photoUri))?.use { input ->
                                android.graphics.BitmapFactory.decodeStream(input)
                            }
                        }
                    }
                    binding.avatarImage.setImageBitmap(bitmap)
                    binding.avatarImage.visibility = View.VISIBLE
                    binding.avatarInitialView.visibility = View.GONE
                    photoSet = true
                } catch (e: Exception) {
                    // Any decoding exception falls through to the letter avatar below.
                    photoSet = false
                }
            }
            if (!photoSet) {
                binding.avatarImage.visibility = View.GONE
                binding.avatarInitialView.visibility = View.VISIBLE
                showAvatarInitial(name)
            }

            // The contact button appears only when an id came from the lookup or the intent; it
            // opens that id under the raw contacts URI in a new task.
            if (contactId != -1L) {
                binding.contactButton.visibility = View.VISIBLE
                binding.contactButton.setOnClickListener {
                    val contactUri = android.provider.ContactsContract.RawContacts.CONTENT_URI
                    val uri = Uri.withAppendedPath(contactUri, contactId.toString())
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = uri
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(intent)
                }
            } else {
                binding.contactButton.visibility = View.GONE
            }
        } else {
            binding.numberView.visibility = View.GONE
            binding.callButton.visibility = View.VISIBLE
            binding.contactButton.visibility = View.GONE
            binding.avatarImage.visibility = View.GONE
            binding.avatarInitialView.visibility = View.VISIBLE
            showAvatarInitial("?")
        }

        loadCallHistory()
    }

    /**
     * Replaces the photo with the first character of name in upper case; a null name shows "?".
     */
    private fun showAvatarInitial(name: String?) {
        binding.avatarImage.visibility = View.GONE
        binding.avatarInitialView.visibility = View.VISIBLE
        val initial = if (name != null) name.take(1).uppercase() else "?"
        binding.avatarInitialView.text = initial
    }

    /**
     * Reads up to pageSize call-log rows whose number equals phoneNumber, newest first, starting
     * at offset, and appends them to items. The query runs synchronously on the calling thread.
     */
    internal fun loadCallHistory() {
        loading = true
        val ctx = repo.target
        val hasReadCallLogPermission = ContextCompat.checkSelfPermission(
            ctx,
            Manifest.permission.READ_CALL_LOG
        ) == PackageManager.PERMISSION_GRANTED

        val pageEntries = mutableListOf<CallLogEntry>()

        // Without the call-log permission no query is made and the page stays empty.
        if (hasReadCallLogPermission) {
            ctx.contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                arrayOf(
                    CallLog.Calls._ID,
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.DATE,
                    CallLog.Calls.DURATION,
                    CallLog.Calls.TYPE
                ),
                "${CallLog.Calls.NUMBER} = ?",
                arrayOf(phoneNumber),
                "${CallLog.Calls.DATE} DESC"
            )?.use { cursor ->
                if (cursor.moveToPosition(offset)) {
                    // Reached only when offset points at an existing row; past the last row the
                    // page stays empty.
                    val idIndex = cursor.getColumnIndexOrThrow(CallLog.Calls._ID)
                    val numberIndex = cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)
                    val nameIndex = cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)
                    val dateIndex = cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)
                    val durationIndex = cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)
                    val typeIndex = cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)

                    var count = 0
                    do {
                        pageEntries.add(
                            CallLogEntry(
                                id = cursor.getLong(idIndex),
                                number = cursor.getString(numberIndex) ?: "Неизвестен",
                                name = cursor.getString(nameIndex),
                                date = cursor.getLong(dateIndex),
                                duration = cursor.getLong(durationIndex),
                                type = cursor.getInt(typeIndex),
                                rawContactId = null,
                                photoUri = null
                            )
                        )
                        // The count caps the page at pageSize: starting at offset 30 with 45
                        // matching rows, 15 rows are read before moveToNext fails.
                        count++
                    } while (count < pageSize && cursor.moveToNext())
                }
            }
        }

        // An empty page ends paging. If nothing was loaded at all, because there are no calls or
        // no permission, the activity closes.
        if (pageEntries.isEmpty()) {
            hasMore = false
            if (items.isEmpty()) { finish() }
        } else {
            items.addAll(pageEntries)
            // Giving the adapter a copy keeps its list separate from later addAll calls on items.
            adapter?.let { a ->
                a.items = items.toList()
                a.notifyDataSetChanged()
            }
            // Example: after pages of 30 and 15 rows, offset is 45, and the next call gets an
            // empty page.
            offset += pageEntries.size
        }
        loading = false
    }
}
