/*
 * Adapts a two-argument callback to transfer progress: kind 0 shows the "transferred i of i2"
 * status on the fragment, and every other kind does nothing.
 */
package app.draterix

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ForwardingInvoker(
    private val kind: Int,
    private val target: Any?
) : (Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?): Any {
        return when (kind) {
            0 -> {
                // Both arguments must be Int; anything else throws a ClassCastException.
                val i = p1 as Int
                val i2 = p2 as Int
                val fragment = target as TransferStep3Fragment
                // Runs the text update on the main thread and returns Unit without waiting for it.
                fragment.lifecycleScope.launch(Dispatchers.Main) {
                    fragment.binding!!.statusText.text = "Перенесено: $i из $i2"
                }
                Unit
            }
            else -> Unit
        }
    }
}
