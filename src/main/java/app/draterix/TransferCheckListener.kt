package app.draterix

import android.widget.CompoundButton

/** A transfer row's checkbox: marks the contact chosen or not and recounts the transfer button. */
class TransferCheckListener(private val item: ContactSelectable, private val fragment: TransferFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Set before the recount, which reads the selection and would otherwise lag one tap.
        item.isSelected = isChecked
        fragment.updateTransferButton()
    }
}
