/*
 * Untyped base for building an intent from any input and parsing the returned intent and result
 * code. The synchronous-result hook returns null unless a subclass overrides it.
 */
package app.contracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult

abstract class IntentResultContract {
    open fun getSynchronousResult(context: Context, input: Any?): SynchronousResult<Any?>? = null
    abstract fun createIntent(context: Context, input: Any?): Intent
    abstract fun parseResult(intent: Intent?, resultCode: Int): Any?
}
