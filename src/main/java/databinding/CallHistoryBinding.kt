package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import ru.zenlalia.yasync.R

/** The views of activity_call_history that the call history of one number uses. */
class CallHistoryBinding(val root: View) {
    /**
     * Each view is looked up once, here; a missing id fails at construction, as the properties are
     * non-null.
     */
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val collapsibleFrame: View = root.findViewById(R.id.collapsible_frame)
    val avatarFrame: View = root.findViewById(R.id.avatar_frame)
    val avatarImage: ImageView = root.findViewById(R.id.avatar_image)
    val avatarInitialView: TextView = root.findViewById(R.id.avatar_initial_view)
    val nameView: TextView = root.findViewById(R.id.name_view)
    val numberView: TextView = root.findViewById(R.id.number_view)
    val callButton: View = root.findViewById(R.id.call_button)
    val smsButton: View = root.findViewById(R.id.sms_button)
    val contactButton: View = root.findViewById(R.id.contact_button)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)

    companion object {
        // Inflated without a parent and not attached; the caller attaches root, for example as the
        // content view.
        fun inflate(inflater: LayoutInflater) = CallHistoryBinding(inflater.inflate(R.layout.activity_call_history, null, false))
    }
}
