package app.calllog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import ru.zenlalia.yasync.R

/** The views of fragment_account_picker, the transfer wizard's first step. */
class WizardBinding(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val button: MaterialButton = root.findViewById(R.id.button)

    companion object {
        // With attach true, inflate returns parent, not the inflated layout, so root is parent and
        // lookups search it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            WizardBinding(inflater.inflate(R.layout.fragment_account_picker, parent, attach))
    }
}
