/*
 * Copies each animated integer onto the dialpad container as its height, frame by frame. Both
 * kinds run the same code.
 */
package app.calls

import android.animation.ValueAnimator

class HeightAnimatorListener(private val owner: DialerFragment, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    when (kind) {
      0 -> {
        val value = animation.animatedValue as Int
        val lp = owner.binding!!.dialpadContainer.layoutParams
        lp.height = value
        // The params are assigned back, not only changed in place, so the view is asked to lay out
        // again.
        owner.binding!!.dialpadContainer.layoutParams = lp
      }
      else -> {
        val value = animation.animatedValue as Int
        val lp = owner.binding!!.dialpadContainer.layoutParams
        lp.height = value
        owner.binding!!.dialpadContainer.layoutParams = lp
      }
    }
  }
}
