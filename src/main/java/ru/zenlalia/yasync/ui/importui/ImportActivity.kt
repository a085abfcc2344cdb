/*
 * Shows the contacts of one account as a list and tracks which contact ids are selected. The four
 * buttons each get an ImportClickListener that is built with this activity and one of the codes 1
 * to 4. loadAccountContacts replaces the list, empties the selection and resets the counter text,
 * so the three stay in step. The fields are internal so that helpers built with this activity can
 * read and change them. The coroutine scope lasts until onDestroy.
 */
package ru.zenlalia.yasync.ui.importui

import app.contacts4.ContactListAdapter
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import bindings.ImportBinding
import app.ui.callbacks.ActionHandler
import app.ui.callbacks.ImportClickListener
import app.ui.callbacks.ImportRunner
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import app.contacts2.ContactBrief
import app.contacts.ContactRepository

class ImportActivity : AppCompatActivity() {

    internal lateinit var binding: ImportBinding
    internal lateinit var repo: ContactRepository
    /**
     * Runs on the main thread. Because of SupervisorJob, a failing child coroutine does not cancel
     * its siblings or the scope.
     */
    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    internal var contacts: List<ContactBrief> = emptyList()
    /**
     * Holds selected ids. Because it is a set, selecting the same id twice keeps one entry.
     */
    internal val selected = mutableSetOf<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        repo = ContactRepository(this)

        binding.toolbar.title = "Импорт контактов"
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.contactsList.layoutManager = LinearLayoutManager(this)
        binding.googleButton.setOnClickListener(ImportClickListener(this, 1))
        binding.localButton.setOnClickListener(ImportClickListener(this, 2))
        binding.selectAllButton.setOnClickListener(ImportClickListener(this, 3))
        binding.importButton.setOnClickListener(ImportClickListener(this, 4))
    }

    suspend fun importSelectedContacts() = ImportRunner(this)

    fun loadAccountContacts(accountType: String?, accountName: String?) {
        // A null type selects contacts that have no account type. Otherwise both type and name
        // must match, and a null name is sent as an empty string. Rows marked deleted are left out
        // in both cases.
        contacts = if (accountType == null) {
            repo.queryContacts("account_type IS NULL AND deleted = 0", null)
        } else {
            repo.queryContacts("account_type = ? AND account_name = ? AND deleted = 0",
                arrayOf(accountType, accountName ?: ""))
        }
        // Old ids may not belong to the new list, so the selection starts empty again. This
        // matches the zero written to the counter at the end.
        selected.clear()

        if (contacts.isEmpty()) {
            binding.emptyText.visibility = android.view.View.VISIBLE
            binding.contactsList.visibility = android.view.View.GONE
        } else {
            binding.emptyText.visibility = android.view.View.GONE
            binding.contactsList.visibility = android.view.View.VISIBLE
            val adapter = ContactListAdapter(
                contacts = contacts,
                showSubtitle = false,
                onItemClick = { ActionHandler(0, this)(it) }
            )
            binding.contactsList.adapter = adapter
        }

        binding.selectedCountText.text = "Выбрано: 0"
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
