/*
 * Restores each selected contact, counting successes and failures into caller-owned refs; one
 * failure does not stop the rest.
 */
package app.ui.callbacks

import kotlin.jvm.internal.Ref
import ru.zenlalia.yasync.ui.importui.ImportActivity

internal suspend fun ContactImporter(activity: ImportActivity, imported: Ref.IntRef, failed: Ref.IntRef) {
    for (id in activity.selected) {
        try {
            activity.repo.restoreContact(id)
            imported.element++
        } catch (e: Exception) {
            failed.element++
        }
    }
}
