/*
 * Shows a searchable contact list whose scope comes from intent extras: an account type and name
 * pair, a group id, or the special ids -1 for all contacts and -2 for favorites. onCreate reads
 * the extras and wires the listeners. onResume reloads the unfiltered list into contacts every
 * time the screen returns. filterContacts then narrows that list by the search text, and
 * showContacts either installs a fresh adapter or shows the empty view.
 */
package ru.zenlalia.yasync.ui.contactlist

import app.contacts4.ContactActionHandler
import app.contacts4.ContactListAdapter
import adapters.ContactListClickListener
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.contacts.ContactRepository
import databinding.ContactBinding
import app.handlers.SearchTextWatcher
import app.contacts2.ContactBrief

class ContactListActivity : AppCompatActivity() {

    lateinit var binding: ContactBinding
    lateinit var repo: ContactRepository
    /**
     * This is the unfiltered list from the last onResume. Filtering always starts from it, so
     * clearing the search restores every contact without querying again.
     */
    var contacts: List<ContactBrief> = emptyList()
    /**
     * -1 means all contacts, -2 means favorites, and any other value is a group id. It is used
     * only when the account pair is not fully set.
     */
    var groupId: Long = -1L
    /**
     * Account mode needs both accountType and accountName to be non-null; a single one is ignored.
     */
    var accountType: String? = null
    var accountName: String? = null

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContactBinding.inflate(layoutInflater)
        setContentView(binding.root)

        repo = ContactRepository(this)
        // A missing extra falls back to -1, which is all-contacts mode.
        groupId = intent.getLongExtra("group_id", -1L)
        val groupTitle = intent.getStringExtra("group_title") ?: "Контакты"
        accountType = intent.getStringExtra("EXTRA_ACCOUNT_TYPE")
        accountName = intent.getStringExtra("EXTRA_ACCOUNT_NAME")
        binding.toolbar.title = groupTitle

        binding.toolbar.setNavigationOnClickListener(ContactListClickListener(this, 0))

        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        binding.searchInput.addTextChangedListener(SearchTextWatcher(this, 1))

        // Начальный поиск из Intent
        val initialQuery = intent.getStringExtra("EXTRA_SEARCH_QUERY")
        if (!initialQuery.isNullOrEmpty()) {
            binding.searchInput.setText(initialQuery)
            // Puts the cursor after the prefilled text, so a query "Ann" places it at position 3.
            binding.searchInput.setSelection(initialQuery.length)
        }

        binding.fab.setOnClickListener(ContactListClickListener(this, 1))
    }

    override fun onResume() {
        super.onResume()
        val targetType = accountType
        val targetName = accountName

        // Branch order gives the account pair priority. For example, groupId 5 with both account
        // extras present loads the account's contacts, not the group's.
        contacts = when {
            targetType != null && targetName != null -> {
                repo.getContactsForAccount(targetType, targetName)
            }
            groupId == -1L -> {
                val excluded = repo.getExcludedAccounts(repo.context)
                // Contacts from excluded accounts are left out, and names are sorted
                // case-insensitively by comparing their lowercase forms.
                repo.getAllContacts(excluded, includeAnnotation = false, true)
                    .sortedBy { it.displayName.lowercase() }
            }
            groupId == -2L -> repo.getFavorites(repo.context)
            else -> loadContactsForGroup(groupId)
        }
        // Reapplies the current search text to the freshly loaded list.
        filterContacts()

        val prefs = getSharedPreferences("contacts_settings", MODE_PRIVATE)
        val scale = prefs.getFloat("font_scale", 1.0f)
        // A base of 15 sp is multiplied by the stored scale, so a scale of 1.2 gives 18 sp.
        binding.searchInput.textSize = 15 * scale
    }

    /**
     * Runs two queries. First it collects the RAW_CONTACT_ID of every group-membership data row
     * whose data1 equals the group id. Then it passes those ids in chunks as selection arguments
     * to repo.queryContacts, keeping only rows where DELETED is 0.
     */
    private fun loadContactsForGroup(groupId: Long): List<ContactBrief> {
        val groupIds = ArrayList<Long>()
        val cursor = repo.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID),
            "mimetype = ? AND data1 = ?",
            arrayOf(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId.toString()),
            null
        )
        cursor?.use {
            while (it.moveToNext()) groupIds.add(it.getLong(0))
        }
        // A group with no membership rows returns an empty list without running the second query.
        if (groupIds.isEmpty()) return emptyList()

        val result = mutableListOf<ContactBrief>()
        // Chunks of 900 keep the number of bound parameters per query under SQLite's
        // host-parameter limit. For example, 2000 ids become three queries of 900, 900 and 200.
        for (chunk in groupIds.chunked(900)) {
            val placeholders = chunk.joinToString(",") { "?" }
            val selection = "${ContactsContract.Contacts._ID} IN ($placeholders) AND ${ContactsContract.RawContacts.DELETED} = 0"
            val args = chunk.map { it.toString() }.toTypedArray()
            result.addAll(repo.queryContacts(selection, args))
        }
        // Sorting happens after all chunks are merged, because each chunk is a separate query.
        return result.sortedBy { it.displayName.lowercase() }
    }

    fun filterContacts() {
        // Null text becomes empty, and trimming means a query of only spaces shows the full list.
        val query = binding.searchInput.text?.toString().orEmpty().trim()
        val filtered = if (query.isEmpty()) {
            contacts
        } else {
            // Names match case-insensitively. Phone numbers match as a plain substring of the
            // primary phone, so "555" matches "+1 555 0100", and contacts without a primary phone
            // match on name only.
            contacts.filter { c ->
                c.displayName.contains(query, ignoreCase = true) ||
                    (c.primaryPhone?.contains(query) == true)
            }
        }
        showContacts(filtered)
    }

    fun showContacts(list: List<ContactBrief>) {
        // When the list is empty, the previously set adapter stays attached but is hidden.
        if (list.isEmpty()) {
            binding.recyclerView.visibility = View.GONE
            binding.emptyView.visibility = View.VISIBLE
        } else {
            binding.recyclerView.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
            val prefs = getSharedPreferences("contacts_settings", MODE_PRIVATE)
            // Only positive group ids can have a border color. A stored value of 0 is treated as
            // no override.
            val colorOverride = if (groupId > 0) {
                val c = prefs.getInt("group_border_$groupId", 0)
                if (c != 0) c else null
            } else null
            
            // A new adapter is built on every call instead of the current one being updated.
            val adapter = ContactListAdapter(
                contacts = list,
                showSubtitle = true,
                showCallButton = true,
                onItemClick = ContactActionHandler(this, 0),
                onPhoneClick = ContactActionHandler(this, 1),
                onItemLongClick = ContactActionHandler(this, 2),
                strokeColorOverride = colorOverride
            )
            binding.recyclerView.adapter = adapter
        }
    }
}
