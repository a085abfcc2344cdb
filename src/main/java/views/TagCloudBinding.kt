package views

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.ChipGroup
import ru.zenlalia.yasync.R

/** The views of activity_tag_cloud that the tag cloud screen uses. */
class TagCloudBinding(val root: View) {
    /**
     * Views are found once, at construction. An id absent from the layout fails here with a null
     * error, not at first use.
     */
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    val chipGroup: ChipGroup = root.findViewById(R.id.chip_group)
    val emptyText: TextView = root.findViewById(R.id.empty_text)

    companion object {
        // With no parent, layout params from the root element of the XML apply only once the
        // caller attaches the view, for example by setContentView.
        fun inflate(inflater: LayoutInflater) = TagCloudBinding(inflater.inflate(R.layout.activity_tag_cloud, null, false))
    }
}
