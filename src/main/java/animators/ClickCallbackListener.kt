package animators

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.draterix.MultiTypeAdapter

/** When a card's press animation ends, hands the card's item to the adapter's callback. */
class ClickCallbackListener(private val kind: Int, private val adapter: MultiTypeAdapter, private val item: Any?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // The cast is unchecked: the callback must accept whatever item type this adapter holds.
        @Suppress("UNCHECKED_CAST")
        (adapter.callback as (Any?) -> Any?)(item)
    }
}
