/*
 * Runs the wizard step that lists one source account's contacts, loads them off the main thread
 * and marks a contact as a duplicate when its name or phone already exists in any account of one
 * fixed type. Contacts not marked as duplicates start out selected. onCreateView must run first,
 * because every other method dereferences binding with !!. onResume takes the account from the
 * hosting wizard, fills contacts, attaches the adapter and then refreshes the transfer button from
 * the selection count.
 */
package app.draterix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.calllog.TransferListBinding
import app.contacts.ContactRepository
import app.trash.list.TrashListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.zenlalia.yasync.R
import ru.zenlalia.yasync.ui.wizard.TransferWizardActivity

/**
 * Lists the source account's contacts for transfer and preselects only those not already in a
 * "ru.zenlalia.yasync" account.
 */
class TransferFragment : Fragment() {

    var binding: TransferListBinding? = null
    lateinit var repo: ContactRepository
    /**
     * Holds each source contact with its selection and duplicate flags; updateTransferButton
     * counts the selected entries.
     */
    val contacts = ArrayList<ContactSelectable>()
    /** The account whose contacts the list holds; resuming on it again keeps the user's choices. */
    private var loadedAccount: Pair<String, String>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.callog_activity, container, false)
        binding = TransferListBinding.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        repo = ContactRepository(requireContext())

        binding!!.contactList.layoutManager = LinearLayoutManager(requireContext())
        binding!!.cancelButton.setOnClickListener {
            (activity as? TransferWizardActivity)?.onBackPressedDispatcher?.onBackPressed()
        }
        binding!!.transferButton.setOnClickListener(TransferClickListener(this, 1))
    }

    override fun onResume() {
        super.onResume()
        // Throws if the fragment is hosted by any activity other than TransferWizardActivity.
        val wizard = activity as TransferWizardActivity
        val accountType = wizard.accountType ?: return
        val accountName = wizard.accountName ?: return
        // loadedAccount is set before loading starts, so a second resume during the load does not
        // start another one.
        if (loadedAccount == accountType to accountName) return
        loadedAccount = accountType to accountName

        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                val sourceContacts = repo.getContactsForAccount(accountType, accountName)
                val yandexAccounts = repo.getAccounts()
                    .filter { it.first == "ru.zenlalia.yasync" }
                // Names are compared after trim and lowercase, so " Anna " and "anna" count as the
                // same contact.
                val existingNames = mutableSetOf<String>()
                val existingPhones = mutableSetOf<String>()
                yandexAccounts.forEach { (type, name) ->
                    repo.getContactsForAccount(type, name).forEach { contact ->
                        existingNames.add(contact.displayName.trim().lowercase())
                        contact.primaryPhone?.let { phone ->
                            if (phone.isNotBlank()) {
                                // Strips everything except digits and '+', e.g. "+7 (912)
                                // 345-67-89" becomes "+79123456789".
                                existingPhones.add(phone.replace("[^\\d+]".toRegex(), ""))
                            }
                        }
                    }
                }
                sourceContacts.map { contact ->
                    val nameLower = contact.displayName.trim().lowercase()
                    val phoneClean = contact.primaryPhone?.replace("[^\\d+]".toRegex(), "") ?: ""
                    // A cleaned phone that is empty never matches, even though an existing phone
                    // of only punctuation adds "" to the set.
                    val isDuplicate = existingNames.contains(nameLower) ||
                        (phoneClean.isNotBlank() && existingPhones.contains(phoneClean))
                    ContactSelectable(contact, isSelected = !isDuplicate, isDuplicate = isDuplicate)
                }
            }
            // The list is replaced on the main thread only after the IO work ends, so the adapter
            // never sees a half-built list.
            contacts.clear()
            contacts.addAll(result)
            binding!!.statusText.text = "Найдено контактов: ${contacts.size}"
            binding!!.contactList.adapter = TrashListAdapter(1, this@TransferFragment)
            updateTransferButton()
        }
    }

    fun updateTransferButton() {
        val count = contacts.count { it.isSelected }
        binding!!.transferButton.text = "Перенести $count контактов"
        // With nothing selected the button is disabled, and its label shows 0.
        binding!!.transferButton.isEnabled = count > 0
    }
}
