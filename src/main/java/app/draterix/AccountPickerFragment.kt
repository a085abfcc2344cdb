/*
 * Lists the device's contact accounts, minus one excluded type, and lets the user pick one. A row
 * click moves the adapter's highlight, stores the chosen pair in pendingItem and enables the
 * button. The button's listener is then given this fragment.
 */
package app.draterix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.calllog.WizardBinding
import app.contacts.ContactRepository
import app.handlers.ActionClickListener

class AccountPickerFragment : Fragment() {

    var binding: WizardBinding? = null
    var pendingItem: Pair<String, String>? = null // Выбранный аккаунт

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = WizardBinding.inflate(inflater, container, false)
        binding = v
        return v.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val accountsRaw = ContactRepository(requireContext()).getAccounts()
        // The pairs are (type, name), so this drops accounts by their type. The restore task looks
        // up this same type to choose its target account.
        val accounts = ArrayList(accountsRaw.filter { it.first != "ru.zenlalia.yasync" })

        binding!!.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // Обработчик клика по строке аккаунта в списке
        val adapterListener = AccountClickHandler { holder, item ->
            val accountAdapter = binding!!.recyclerView.adapter as AccountPickerAdapter
            // Both the old and the new position are notified, so onBindViewHolder recolours the
            // row that lost the highlight as well as the newly chosen one.
            val previousIndex = accountAdapter.selectedPosition
            accountAdapter.selectedPosition = holder.bindingAdapterPosition

            accountAdapter.notifyItemChanged(previousIndex)
            accountAdapter.notifyItemChanged(accountAdapter.selectedPosition)

            pendingItem = item
            binding!!.button.isEnabled = true
        }

        binding!!.recyclerView.adapter = AccountPickerAdapter(accounts, adapterListener)

        binding!!.button.setOnClickListener(ActionClickListener(3, this))
    }
}
