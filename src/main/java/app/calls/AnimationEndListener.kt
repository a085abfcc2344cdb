/*
 * Runs when a dialpad animation ends on the owning fragment. Kind 0 hides the dialpad container,
 * restores its wrap-content height and shows the fab. Any other kind only restores the height.
 */
package app.calls

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

class AnimationEndListener(private val owner: DialerFragment, private val kind: Int) : AnimatorListenerAdapter() {
  override fun onAnimationEnd(animation: Animator) {
    when (kind) {
      0 -> {
        owner.binding!!.dialpadContainer.visibility = View.GONE
        // The height animator leaves a fixed pixel height on the container, so it is set back to
        // wrap content here.
        owner.binding!!.dialpadContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        owner.getFab()?.visibility = View.VISIBLE
      }
      else -> {
        owner.binding!!.dialpadContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
      }
    }
  }
}
