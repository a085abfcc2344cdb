/*
 * Returns a Koin-managed service from a restore wizard activity's scope, picked by an integer
 * code, as a no-argument function value.
 */
package app.draterix

import app.metadata.VCardConverter
import contacts.ContactStore
import disk.CloudProvider
import org.koin.android.ext.android.getKoinScope
import ru.zenlalia.yasync.ui.wizard.RestoreWizardActivity

/**
 * kind picks the Koin type returned: 0 CloudProvider, 1 VCardConverter, any other value ContactStore.
 */
class KoinServiceGetter(
    val activity: RestoreWizardActivity,
    val kind: Int
) : () -> Any? {
        override
fun invoke(): Any? {
            // Each call resolves afresh from the activity's Koin scope, with no qualifier and no
            // parameters.
            var resultRef: Any? = null
            when(kind) {
                0 -> resultRef= activity.getKoinScope().get(CloudProvider::class,null,null)
                1 -> resultRef= activity.getKoinScope().get(VCardConverter::class,null,null)
                else -> resultRef = activity.getKoinScope().get(ContactStore::class,null,null)
            }
            return resultRef
}}
