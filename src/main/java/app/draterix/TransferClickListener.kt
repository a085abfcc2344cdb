/*
 * Handles two buttons of the transfer screen. Action 0 toggles the selection of every contact. Any
 * other value passes the selected raw contact ids to the activity and moves the wizard to its next
 * step.
 */
package app.draterix

import android.view.View
import ru.zenlalia.yasync.ui.wizard.TransferWizardActivity

class TransferClickListener(private val fragment: TransferFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val list = fragment.contacts
                // Example: with 2 of 3 contacts selected, allSelected is false, so all three
                // become selected. An empty list stays empty.
                val allSelected = list.all { it.isSelected }
                val newState = !allSelected
                list.forEach { it.isSelected = newState }

                val binding = fragment.binding!!
                binding.recyclerView.adapter?.notifyDataSetChanged()
                fragment.updateTransferButton()
            }
            else -> {
                val list = fragment.contacts
                val selectedIds = list.filter { it.isSelected }.map { it.contact.rawContactId }
                val activity = fragment.activity as TransferWizardActivity
                activity.selectedContacts = selectedIds
                activity.showNextStep()
            }
        }
    }
}
