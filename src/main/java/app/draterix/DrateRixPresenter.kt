package app.draterix

import androidx.lifecycle.LifecycleOwner
import app.calllog.TransferStep3Binding
import app.contacts.ContactRepository

/** The migration step's screen as its progress steps see it. */
interface DrateRixPresenter : LifecycleOwner {
    /**
     * Nullable, so steps must check it before touching views.
     */
    val binding: TransferStep3Binding?
    val repo: ContactRepository
}
