package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.ChipGroup
import ru.zenlalia.yasync.R

/** The views of activity_contact_detail that the contact detail screen uses. */
class ContactDetailBinding(val root: View) {
    /**
     * Each view is looked up once, here; a missing id or a view of another class fails at
     * construction.
     */
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val header: View = root.findViewById(R.id.header)
    val photoImage: ImageView = root.findViewById(R.id.photo_image)
    val initialsText: TextView = root.findViewById(R.id.initials_text)
    val photoButton: View = root.findViewById(R.id.photo_button)
    val nameText: TextView = root.findViewById(R.id.name_text)
    val subtitleText: TextView = root.findViewById(R.id.subtitle_text)
    val callButton: View = root.findViewById(R.id.call_button)
    val smsButton: View = root.findViewById(R.id.sms_button)
    val emailButton: View = root.findViewById(R.id.email_button)
    val tagGroup: ChipGroup = root.findViewById(R.id.tag_group)
    val infoContainer: LinearLayout = root.findViewById(R.id.info_container)

    companion object {
        // Inflated without a parent and not attached; the caller attaches root, for example as the
        // content view.
        fun inflate(inflater: LayoutInflater) = ContactDetailBinding(inflater.inflate(R.layout.activity_contact_detail, null, false))
    }
}
