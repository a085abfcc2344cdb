/*
 * Sets up the touch gestures for two lists. For favorites (kind 1), rows can be dragged up, down,
 * left or right to reorder them, and the new order is saved when the drag ends. For dialer history
 * (kind 0), a left swipe removes a row at once and opens a dialog asking to delete all call
 * records for that contact. The private constructor takes the kind and directions, and each public
 * constructor fixes them for one fragment type.
 */
package app.calls

import android.app.AlertDialog
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.favorites.FavoritesAdapter
import app.favorites.FavoritesFragment
import app.handlers.DialogClickHandler
import app.handlers.DialogConfirmHandler
import java.util.Collections

class SwipeCallback private constructor(private val owner: Fragment, private val kind: Int, dragDirs: Int, swipeDirs: Int) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
  constructor(owner: FavoritesFragment) : this(owner, 1, ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
  constructor(owner: DialerFragment) : this(owner, 0, 0, ItemTouchHelper.LEFT)

    override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
      when (kind) {
        // History rows cannot be reordered.
        0 -> return false
        else -> {
          val b = vh.bindingAdapterPosition
          val t = target.bindingAdapterPosition
          // Without a FavoritesAdapter on the recycler, no move happens.
          val adapter = (owner as FavoritesFragment).binding!!.recycler.adapter as? FavoritesAdapter ?: return false
          if (b == RecyclerView.NO_POSITION || t == RecyclerView.NO_POSITION) return false
          val items = adapter.items
          // Adjacent swaps shift the rows in between by one. Moving 1 to 3 swaps (1,2), then
          // (2,3), so the dragged item ends at 3 and the old items 2 and 3 move up.
          if (b < t) { for (i in b until t) Collections.swap(items, i, i + 1) }
          else { for (i in b downTo t + 1) Collections.swap(items, i, i - 1) }
          adapter.notifyItemMoved(b, t)
          return true
        }
      }
    }

    override fun onSwiped(vh: RecyclerView.ViewHolder, dir: Int) {
      when (kind) {
        0 -> {
          val pos = vh.bindingAdapterPosition
          // A holder without a bound position has no row to remove.
          if (pos == RecyclerView.NO_POSITION) return
          val d = owner as DialerFragment
          // The row leaves the list before the dialog opens. The confirm, cancel and dismiss
          // handlers all get the fragment, and the confirm handler also gets the removed item.
          val item = d.historyAdapter.items.removeAt(pos)
          d.historyAdapter.notifyItemRemoved(pos)
          AlertDialog.Builder(d.requireContext())
            .setTitle("Удаление вызовов")
            .setMessage("Удалить все записи о звонках для ${item.name ?: item.number}?")
            .setPositiveButton("Удалить", DialogConfirmHandler(8, d, item))
            .setNegativeButton("Отмена", DialogClickHandler(4, d))
            .setOnCancelListener(DialogCancelListener(d))
            .show()
        }
      }
    }

    override fun clearView(rv: RecyclerView, vh: RecyclerView.ViewHolder) {
      when (kind) {
        1 -> {
          // The default clearView resets the dragged view before the order is stored.
          super.clearView(rv, vh)
          val adapter = (owner as FavoritesFragment).binding!!.recycler.adapter as? FavoritesAdapter ?: return
          // Saved as comma-joined raw contact ids in the current list order, as getFavorites reads it.
          val order = adapter.items.joinToString(",") { it.rawContactId.toString() }
          owner.requireContext().getSharedPreferences("contacts_settings", Context.MODE_PRIVATE).edit().putString("favorites_custom_order", order).apply()
        }
        else -> super.clearView(rv, vh)
      }
    }
}
