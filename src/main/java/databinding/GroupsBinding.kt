package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ru.zenlalia.yasync.R

/** The views of fragment_groups that the groups tab uses; the group list is named both ways its users name it. */
class GroupsBinding(val root: View) {
    val tagRecycler: RecyclerView = root.findViewById(R.id.tag_recycler)
    /**
     * The same RecyclerView as tagRecycler.
     */
    val recyclerView: RecyclerView get() = tagRecycler
    val cloudScroll: View = root.findViewById(R.id.cloud_scroll)
    val tagChipGroup: ChipGroup = root.findViewById(R.id.tag_chip_group)
    val emptyState: View = root.findViewById(R.id.empty_state)
    val emojiIcon: TextView = root.findViewById(R.id.emoji_icon)
    val titleText: TextView = root.findViewById(R.id.title_text)
    val subtitleText: TextView = root.findViewById(R.id.subtitle_text)
    /**
     * Each view is looked up once, here; a missing id fails at construction, as the properties are
     * non-null.
     */
    val lockedLayout: View = root.findViewById(R.id.locked_layout)
    val lockIcon: TextView = root.findViewById(R.id.lock_icon)
    val lockTitle: TextView = root.findViewById(R.id.lock_title)
    val lockMessage: TextView = root.findViewById(R.id.lock_message)
    val actionFab: FloatingActionButton = root.findViewById(R.id.action_fab)

    companion object {
        // container supplies layout params; in a fragment's onCreateView attach must be false, as
        // the fragment adds the view itself.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attach: Boolean) =
            GroupsBinding(inflater.inflate(R.layout.fragment_groups, container, attach))
    }
}
