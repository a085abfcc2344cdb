package app.admin

import android.widget.Toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Перезагружает список пользователей после разблокировки */
suspend fun ReloadAfterActionJob(sf: SubscriptionsFragment, user: AdminUser) {
    // A failure, including a null api, is shown as a toast and the list is not reloaded.
    try {
        withContext(Dispatchers.IO) {
            sf.api!!.unblockUser(user.email)
        }
        // Перезагружаем данные
        sf.loadUsers(sf.requireView())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Toast.makeText(sf.requireContext(), "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
