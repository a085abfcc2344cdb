package app.calls

import android.view.View
import app.calllog.ContactCallHelper
import app.contacts2.CallLogGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the next page of call history and shows it on the main thread.
suspend fun DialerFragment.loadHistory() {
    // Any load failure is treated as an empty page, which stops further paging.
    val result = try { callLogStore!!.queryRecentCalls(offset = position, limit = ContactCallHelper.PAGE) } catch (_: Exception) { emptyList<CallLogGroup>() }
    withContext(Dispatchers.Main) {
      // The view may be gone by the time loading finishes; then nothing is updated.
      val b = binding ?: return@withContext
      isLoading = false
      if (result.isEmpty()) {
        // An empty page clears hasMore, so scrolling no longer asks for more.
        hasMore = false
      } else {
        history.addAll(result)
        historyAdapter.let {
          val list = history.toList()
          it.items.clear()
          it.items.addAll(list)
          it.notifyDataSetChanged()
        }
        // Advances the offset by the rows received, e.g. 0 then 20 after a page of 20.
        position += result.size
      }
      if (history.isEmpty()) { b.historyList.visibility = View.GONE; b.emptyView.visibility = View.VISIBLE }
      else { b.historyList.visibility = View.VISIBLE; b.emptyView.visibility = View.GONE }
    }
}
