/*
 * Reacts to scrolling in the dialer's lists. Kind 1 loads more call history near the end of the
 * list. Every kind hides the dialpad in portrait as soon as the user starts dragging.
 */
package app.calls

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollListener(private val owner: DialerFragment, private val kind: Int) : RecyclerView.OnScrollListener() {
  override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
    when (kind) {
      1 -> {
        // Loads more history when the list is scrolled close to its end
        if (dy > 0 && !owner.isLoading && owner.hasMore) {
          val layoutManager = rv.layoutManager as LinearLayoutManager
          val lastVisible = layoutManager.findLastVisibleItemPosition()
          val hist = owner.historyAdapter
          // For example, with 40 items, reaching position 35 starts a load. No page is loaded
          // while any digits are typed.
          if (lastVisible >= hist.items.size - 5 && owner.typedDigits.length <= 0) owner.loadRecentCalls()
        }
      }
    }
  }

  override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
    when (kind) {
      0 -> {
        // Hiding happens when dragging starts, not on every scrolled pixel.
        if (!owner.isLandscape() && newState == RecyclerView.SCROLL_STATE_DRAGGING) owner.animateHide()
      }
      else -> {
        if (!owner.isLandscape() && newState == RecyclerView.SCROLL_STATE_DRAGGING) owner.animateHide()
      }
    }
  }
}
