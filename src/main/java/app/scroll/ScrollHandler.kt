package app.scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.zenlalia.yasync.ui.dialer.ContactCallHistoryActivity

/**
 * Dispatches on kind: 0 treats target as a SearchTask whose scrollbars are recomputed, any other
 * value treats it as a ContactCallHistoryActivity that pages in more history.
 */
class ScrollHandler(
    private val kind: Int,
    private val target: Any,
) : RecyclerScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (kind) {
            0 -> {
                val hOffset = recyclerView.computeHorizontalScrollOffset()
                val vOffset = recyclerView.computeVerticalScrollOffset()
                val obj = target as SearchTask
                val vRange = obj.recyclerView.computeVerticalScrollRange()
                val hRange = obj.recyclerView.computeHorizontalScrollRange()
                val hExtent = obj.viewportWidth
                val vExtent = obj.viewportHeight
                val minSub = obj.minThumb
                // A bar shows only when content exceeds the viewport and the viewport is at least
                // minThumb; otherwise the thumb maths below is skipped.
                obj.verticalVisible = vRange - vExtent > 0 && vExtent >= minSub
                obj.horizontalVisible = hRange - hExtent > 0 && hExtent >= minSub
                if (obj.verticalVisible || obj.horizontalVisible) {
                    if (obj.verticalVisible) {
                        // Position scales the viewport's middle by extent/range, e.g. extent 500,
                        // offset 1000, range 2000 gives (250+1000)*500/2000 = 312.
                        val thumb = ((vExtent / 2.0f + vOffset) * vExtent / vRange).toInt()
                        obj.verticalThumbPosition = thumb
                        // Integer division; capped at the extent so short content never yields a
                        // thumb longer than the viewport.
                        val thumbLen = vExtent * vExtent / vRange
                        obj.verticalThumbLength = minOf(vExtent, thumbLen)
                    }
                    if (obj.horizontalVisible) {
                        val thumbH = ((hExtent / 2.0f + hOffset) * hExtent / hRange).toInt()
                        obj.horizontalThumbPosition = thumbH
                        val thumbHLen = hExtent * hExtent / hRange
                        obj.horizontalThumbLength = minOf(hExtent, thumbHLen)
                    }
                    // Only states 0 and 1 move to 1; any other state is left as it is.
                    if (obj.state == 0 || obj.state == 1) {
                        obj.updateState(1)
                    }
                } else {
                    if (obj.state == 0) return
                    obj.updateState(0)
                }
            }
            else -> {
                // Only downward scrolls page; the loading flag stops a second request while one is
                // running.
                if (dy > 0) {
                    val activity = target as ContactCallHistoryActivity
                    if (!activity.loading && activity.hasMore) {
                        val lm = recyclerView.layoutManager as LinearLayoutManager
                        // Loads once the value from S0 comes within five of the item count.
                        if (lm.S0() >= activity.adapter!!.items.size - 5) {
                            activity.loadCallHistory()
                        }
                    }
                }
            }
        }
    }
}
