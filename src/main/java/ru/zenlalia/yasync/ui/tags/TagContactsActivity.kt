/*
 * Lists the contacts of one tag, taken from the tag_name extra, and filters them as the user types
 * a search. The reserved names __all__ and __no_tags__ load either all contacts of the app's
 * account type or the untagged ones, and only a regular, non-blank tag gets the toolbar menu.
 * onResume reloads allContacts from the repository and then calls applySearchFilter. That method
 * filters the cached list by the search text and passes the result to showContacts. Typing only
 * filters the list again and does not query the repository.
 */
package ru.zenlalia.yasync.ui.tags

import app.contacts4.ContactListAdapter
import android.os.Bundle
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.callbacks.ActionHandler
import androidx.appcompat.app.AppCompatActivity
import app.handlers.ActionDispatcher
import databinding.ContactBinding
import app.contacts2.ContactBrief
import app.contacts.ContactRepository
import ru.zenlalia.yasync.R

class TagContactsActivity : AppCompatActivity() {

    private lateinit var binding: ContactBinding
    private lateinit var repo: ContactRepository
    internal var tagName = ""
    private var isSpecialTag = false
    private var allContacts: List<ContactBrief> = emptyList()

    // Matches the name case-insensitively or the phone case-sensitively
    fun applySearchFilter() {
        // The text is trimmed, so a query made only of spaces shows the full list.
        val query = binding.searchInput.text?.toString()?.trim() ?: ""
        if (query.isEmpty()) {
            showContacts(allContacts)
        } else {
            val filtered = allContacts.filter {
                it.displayName.contains(query, ignoreCase = true) ||
                    (it.primaryPhone != null && it.primaryPhone.contains(query, ignoreCase = false))
            }
            showContacts(filtered)
        }
    }

    /**
     * Each call creates a new adapter. An empty list hides the list view and shows the empty text
     * instead.
     */
    fun showContacts(list: List<ContactBrief>) {
        if (list.isEmpty()) {
            binding.recyclerView.visibility = android.view.View.GONE
            binding.emptyText.visibility = android.view.View.VISIBLE
        } else {
            binding.recyclerView.visibility = android.view.View.VISIBLE
            binding.emptyText.visibility = android.view.View.GONE
            binding.recyclerView.adapter = ContactListAdapter(
                contacts = list,
                showSubtitle = false,
                onItemClick = { ActionHandler(1, this)(it) }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContactBinding.inflate(layoutInflater)
        setContentView(binding.root)

        repo = ContactRepository(this)
        // Without the extra the name is empty. The title is then the tag prefix alone, the menu is
        // skipped because the name is blank, and contacts are looked up for the empty tag.
        tagName = intent.getStringExtra("tag_name") ?: ""
        isSpecialTag = tagName == "__all__" || tagName == "__no_tags__"

        val title = when {
            tagName == "__all__" -> "Все контакты"
            tagName == "__no_tags__" -> "Контакты без тегов"
            else -> "Тег: $tagName"
        }
        binding.toolbar.title = title
        binding.toolbar.setNavigationOnClickListener { finish() }

        // Menu only for regular tags
        if (!isSpecialTag && tagName.isNotBlank()) {
            binding.toolbar.inflateMenu(R.menu.menu_tag_contacts)
            binding.toolbar.setOnMenuItemClickListener(ActionDispatcher(0, this))
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        // Runs on every edit and filters the cached allContacts.
        binding.searchInput.addTextChangedListener { applySearchFilter() }

        binding.fab.visibility = android.view.View.GONE
    }

    override fun onResume() {
        super.onResume()
        allContacts = when {
            tagName == "__all__" -> repo.queryContacts("account_type = ? AND deleted = 0", arrayOf("ru.zenlalia.yasync"))
            tagName == "__no_tags__" -> repo.getUntaggedContacts()
            else -> repo.getContactsByTag(tagName)
        }
        applySearchFilter()
        // The saved font scale, 1.0 by default, sizes only the search field. For example, a scale
        // of 1.2 gives a size of 18.
        val prefs = getSharedPreferences("contacts_settings", MODE_PRIVATE)
        val scale = prefs.getFloat("font_scale", 1.0f)
        binding.searchInput.textSize = 15f * scale
    }
}
