/*
 * Watches touch gestures on the dialer and hides the dialpad after a mainly vertical downward
 * fling, if the dialpad is visible.
 */
package app.calls

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class GestureListener(private val owner: DialerFragment) : GestureDetector.SimpleOnGestureListener() {
      /**
       * Returning true on down is what lets the detector go on to report the fling.
       */
      override fun onDown(e: MotionEvent): Boolean = true

      override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null) return false
        val diffY = e2.y - e1.y
        val diffX = e2.x - e1.x
        // The threshold is 50 dp in pixels, so at density 2.0 the finger must move more than 100
        // px down.
        val thresholdY = 50 * owner.resources.displayMetrics.density
        if (diffY > thresholdY && Math.abs(velocityY) > 200f) {
          if (Math.abs(diffY) > Math.abs(diffX)) {
            if (owner.binding!!.dialpadContainer.visibility == View.VISIBLE) {
              owner.animateHide()
              return true
            }
          }
        }
        return false
      }
    }
