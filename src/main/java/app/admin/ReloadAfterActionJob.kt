package app.admin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Перезагружает список пользователей после разблокировки */
suspend fun ReloadAfterActionJob(sf: SubscriptionsFragment, user: AdminUser) {
    // Any failure, including a null api, is swallowed, so the list is not reloaded and nothing is
    // shown to the user.
    try {
        withContext(Dispatchers.IO) {
            sf.api!!.unblockUser(user.email)
        }
        // Перезагружаем данные
        sf.loadUsers(sf.requireView())
    } catch (_: Exception) { }
}
