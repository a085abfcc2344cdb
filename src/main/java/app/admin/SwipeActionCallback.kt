/*
 * Turns swipes on the fragment's list into admin actions. In tariff mode a left swipe archives a
 * tariff from sf.items; in user mode a left swipe blocks, and any other swipe unblocks, a user
 * from sf.blockedUsers. onChildDraw paints a colored band with a label behind the row as it
 * slides. onSwiped launches the work in the fragment's view lifecycle scope and runs the api call
 * on the IO dispatcher. Back on the launching dispatcher it updates the list and adapter: on
 * success it removes the row and shows an undo snackbar, and on failure it redraws the row and
 * toasts the error.
 */
package app.admin

import app.handlers.PayloadClickListener
import com.google.android.material.snackbar.Snackbar
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The primary constructor is private, so the mode is fixed by which secondary constructor is used;
 * swipe directions come from flags, and no drag directions are passed (0).
 */
class SwipeActionCallback private constructor(
    flags: Int,
    private val sf: SubscriptionsFragment,
    private val mode: Int   // 0=tariffs, 1=users
) : ItemTouchHelper.SimpleCallback(0, flags) {

    /**
     * Tariff mode allows only left swipes.
     */
    constructor(sf: SubscriptionsFragment) : this(ItemTouchHelper.LEFT, sf, 0)

    /**
     * User mode with caller-chosen swipe directions; mode 1 falls into the else branches, as would
     * any value other than 0.
     */
    constructor(flags: Int, sf: SubscriptionsFragment) : this(flags, sf, 1)

    /**
     * Dragging is not enabled, and returning false would never reorder rows anyway.
     */
    override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    /**
     * Paints behind the row before super draws it shifted; dX is the horizontal offset and is
     * negative while moving left.
     */
    override fun onChildDraw(
        c: Canvas, rv: RecyclerView, vh: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        when (mode) {
            0 -> {
                val item = vh.itemView
                if (dX < 0) {
                    val paint = Paint().apply { color = android.graphics.Color.parseColor("#FF9800") }
                    // The band runs from the right edge back by the swipe distance, e.g.
                    // right=1080 and dX=-300 give x from 780 to 1080, so it grows with the swipe.
                    c.drawRect(item.right.toFloat() + dX, item.top.toFloat(), item.right.toFloat(), item.bottom.toFloat(), paint)
                    val textPaint = Paint().apply { color = android.graphics.Color.WHITE; textSize = 40f; textAlign = Paint.Align.CENTER }
                    // The label is centred 100 px left of the right edge, and its baseline sits 15
                    // px below the row's vertical middle.
                    c.drawText("📦 Архив", item.right.toFloat() - 100, (item.top + item.bottom) / 2f + 15, textPaint)
                }
                // super must still run so the row itself is translated over the band.
                super.onChildDraw(c, rv, vh, dX, dY, actionState, isCurrentlyActive)
            }

            else -> {
                val item = vh.itemView
                if (dX < 0) {
                    val paint = Paint().apply { color = android.graphics.Color.parseColor("#F44336") }
                    c.drawRect(item.right.toFloat() + dX, item.top.toFloat(), item.right.toFloat(), item.bottom.toFloat(), paint)
                    val textPaint = Paint().apply { color = android.graphics.Color.WHITE; textSize = 40f; textAlign = Paint.Align.CENTER }
                    c.drawText("🚫 Блок", item.right.toFloat() - 100, (item.top + item.bottom) / 2f + 15, textPaint)
                } else if (dX > 0) {
                    val paint = Paint().apply { color = android.graphics.Color.parseColor("#4CAF50") }
                    // For a right swipe the band grows from the left edge to left plus dX.
                    c.drawRect(item.left.toFloat(), item.top.toFloat(), item.left.toFloat() + dX, item.bottom.toFloat(), paint)
                    val textPaint = Paint().apply { color = android.graphics.Color.WHITE; textSize = 40f; textAlign = Paint.Align.CENTER }
                    // This label is centred 120 px in from the left edge.
                    c.drawText("✅ Разблок", item.left.toFloat() + 120, (item.top + item.bottom) / 2f + 15, textPaint)
                }
                super.onChildDraw(c, rv, vh, dX, dY, actionState, isCurrentlyActive)
            }
        }
    }


    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        when (mode) {
            0 -> {
                // pos is read when the swipe ends; after the network call the row is found again by
                // its tariff, since other rows may have been removed meanwhile.
                val pos = viewHolder.bindingAdapterPosition
                // pos indexes sf.items directly, and the cast expects that row to hold a
                // TariffData.
                val tariff = sf.items[pos] as TariffData
                sf.viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        val ok = withContext(Dispatchers.IO) {
                            // A tariff with a null id is sent as 0.
                            sf.api!!.archiveTariff(tariff.id ?: 0)
                        }
                        // On a false result the swiped row is redrawn, so it comes back.
                        if (ok) {
                            val index = sf.items.indexOf(tariff)
                            if (index >= 0) {
                                sf.items.removeAt(index)
                                val adapter = sf.recyclerView?.adapter
                                adapter?.notifyItemRemoved(index)
                            }
                            val s = Snackbar.make(
                                sf.requireView(),
                                "Подписка \"${tariff.name}\" в архиве", Snackbar.LENGTH_LONG
                            )
                            s.setAction("Отменить", ClickActionListener(1, sf))
                            s.show()
                        } else {
                            sf.recyclerView?.adapter?.notifyItemChanged(pos)
                        }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so the coroutine ends with the view lifecycle
                        // instead of being toasted as an error.
                        throw e
                    } catch (e: Exception) {
                        val adapter = sf.recyclerView?.adapter
                        // Notifying a change makes the swiped-away row rebind, so it comes back
                        // into view.
                        adapter?.notifyItemChanged(pos)
                        Toast.makeText(sf.requireContext(), "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            else -> {
                val pos = viewHolder.bindingAdapterPosition
                val user = sf.blockedUsers[pos] as AdminUser
                // The user is taken from blockedUsers for both directions; LEFT blocks, and any
                // other direction unblocks.
                if (direction == ItemTouchHelper.LEFT) {
                    // Блокировать
                    sf.viewLifecycleOwner.lifecycleScope.launch {
                        try {
                            withContext(Dispatchers.IO) {
                                // The result of blockUser is not checked, so only an exception
                                // counts as failure here.
                                sf.api!!.blockUser(user.email, "Заблокирован администратором")
                            }
                            // The user is looked up again, because pos may no longer match after
                            // the suspension.
                            val index = sf.blockedUsers.indexOf(user)
                            if (index >= 0) {
                                sf.blockedUsers.removeAt(index)
                                val adapter = sf.recyclerView?.adapter
                                adapter?.notifyItemRemoved(index)
                            }
                            val s = Snackbar.make(
                                sf.requireView(),
                                "🚫 ${user.email} заблокирован", Snackbar.LENGTH_LONG
                            )
                            s.setAction("Отменить", PayloadClickListener(4, sf, user))
                            s.show()
                        } catch (e: CancellationException) {
                            // As in tariff mode, cancellation is passed on rather than reported.
                            throw e
                        } catch (e: Exception) {
                            val adapter = sf.recyclerView?.adapter
                            adapter?.notifyItemChanged(pos)
                            Toast.makeText(sf.requireContext(), "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // Разблокировать
                    sf.viewLifecycleOwner.lifecycleScope.launch {
                        // Unblocking, including any list update and error handling, is left
                        // entirely to UnblockUserJob.
                        UnblockUserJob(sf, pos, user).invoke()
                    }
                }
            }
        }
    }

}
