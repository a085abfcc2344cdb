package app.draterix

import androidx.lifecycle.lifecycleScope
import io.ktor.client.engine.okhttp.b
import io.ktor.http.URLBuilder
import io.ktor.http.a
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.internal.a
import kotlinx.coroutines.launch
import okhttp3.Request

/**
 * Dispatches a two-argument call by kind; target and argument types must match the kind or the
 * casts throw.
 */
internal class ForwardingInvoker(
    private val kind: Int,
    private val target: Any?
) : (Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?): Any {
        return when (kind) {
            0 -> {
                val i = p1 as Int
                val i2 = p2 as Int
                val act = target as TransferStep3Fragment
                // Progress may be reported from a background thread, so the text update is posted
                // to the main dispatcher.
                act.lifecycleScope.launch(Dispatchers.Main) {
                    // p1 is the transferred count and p2 the total.
                    act.binding!!.statusText.text = "Перенесено: $i из $i2"
                }
                Unit
            }
            1 -> b(target as Request.Builder, p1 as String, p2 as String)
            2 -> a(target as URLBuilder, p1 as String, p2 as List<String>)
            else -> a(target as SafeCollector<*>, p1 as Int, p2 as CoroutineContext.Element)
        }
    }
}
