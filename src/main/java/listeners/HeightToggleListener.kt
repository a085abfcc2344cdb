/*
 * Toggles a frame between two heights with a 250 ms animation when a view is clicked. In mode 0
 * the target is itself a FrameLayout. In any other mode the target is the call history activity,
 * and its collapsibleFrame is resized. Each animation step writes the animated value into the
 * frame's layout params.
 */
package listeners

import android.animation.ValueAnimator
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout

import ru.zenlalia.yasync.ui.dialer.ContactCallHistoryActivity

class HeightToggleListener(
    private val target: KeyEvent.Callback,
    private val collapsedHeight: Int,
    private val expandedHeight: Int,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Mode 0 animates the given frame itself, any other mode the call history screen's frame
        when (mode) {
            0 -> {
                // Collapse unless already collapsed, otherwise expand
                val dest = if ((target as FrameLayout).height != collapsedHeight) collapsedHeight else expandedHeight
                ValueAnimator.ofInt(target.height, dest).let { anim ->
                    anim.addUpdateListener {
                        val value = it.getAnimatedValue() as Int
                        val lp = target.getLayoutParams()
                        lp.height = value
                        // Setting the params back makes the view request a new layout with the
                        // changed height.
                        target.setLayoutParams(lp)
                    }
                    anim.setDuration(250)
                    anim.start()
                }
            }
            else -> {
                // Uses the same rule as mode 0: any height other than collapsedHeight collapses,
                // otherwise the frame expands.
                val dest = if ((target as ContactCallHistoryActivity).binding.collapsibleFrame.height != collapsedHeight) collapsedHeight else expandedHeight
                ValueAnimator.ofInt(target.binding.collapsibleFrame.height, dest).let { anim ->
                    anim.addUpdateListener {
                        val value = it.getAnimatedValue() as Int
                        val lp = target.binding.collapsibleFrame.getLayoutParams()
                        lp.height = value
                        // Setting the params back on every step lets the frame grow or shrink as
                        // the animation runs.
                        target.binding.collapsibleFrame.setLayoutParams(lp)
                    }
                    anim.setDuration(250)
                    anim.start()
                }
            }
        }
    }
}
