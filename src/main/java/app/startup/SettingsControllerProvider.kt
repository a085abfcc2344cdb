/*
 * Function object that resolves SettingsController from Koin. It uses the app's own scope when App
 * is a KoinScopeComponent and the root scope otherwise.
 */
package app.startup

import app.settings.SettingsController
import org.koin.core.component.KoinScopeComponent
import ru.zenlalia.yasync.App

internal class SettingsControllerProvider(
    private val app: App,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any {
        // Both branches resolve the same way, so every kind value gives the same
        // SettingsController lookup.
        when (kind) {
            0 -> {
                val scope = (app as? KoinScopeComponent)?.scope ?: app.getKoin().scopeRegistry.rootScope
                return scope.get(SettingsController::class, null, null)
            }
            else -> {
                val scope = (app as? KoinScopeComponent)?.scope ?: app.getKoin().scopeRegistry.rootScope
                return scope.get(SettingsController::class, null, null)
            }
        }
    }
}
