package app.scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.zenlalia.yasync.ui.dialer.ContactCallHistoryActivity

/**
 * Pages in more call history as a ContactCallHistoryActivity's list nears its end.
 */
class ScrollHandler(
    private val kind: Int,
    private val target: Any,
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (kind) {
            else -> {
                // Only downward scrolls page; the loading flag stops a second request while one is
                // running.
                if (dy > 0) {
                    val activity = target as ContactCallHistoryActivity
                    if (!activity.loading && activity.hasMore) {
                        val lm = recyclerView.layoutManager as LinearLayoutManager
                        // Loads once the last visible row comes within five of the item count.
                        if (lm.findLastVisibleItemPosition() >= activity.adapter!!.items.size - 5) {
                            activity.loadCallHistory()
                        }
                    }
                }
            }
        }
    }
}
