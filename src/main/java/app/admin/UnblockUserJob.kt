package app.admin

/** Coroutine: unblock a user from blocked list */
internal class UnblockUserJob(
    private val fragment: SubscriptionsFragment,
    private val position: Int,
    private val user: app.admin.AdminUser,
) {
    /**
     * Runs the unblock call off the main thread, then changes the list and adapter after returning
     * from withContext, back on the caller's dispatcher.
     */
    suspend operator fun invoke() {
        try {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                val body = org.json.JSONObject().apply {
                    put("email", user.email)
                }
                fragment.getApi().callAdminApi("adminUnblockUser", body)
            }
            // This only happens after the API call returns without throwing. The user is found
            // again, since `position` may be stale after other rows were removed meanwhile.
            val index = fragment.blockedUsers.indexOf(user)
            if (index >= 0) {
                fragment.blockedUsers.removeAt(index)
                fragment.recyclerView?.adapter?.notifyItemRemoved(index)
            }
            com.google.android.material.snackbar.Snackbar.make(fragment.requireView(),
                "✅ ${user.email} разблокирован",
                com.google.android.material.snackbar.Snackbar.LENGTH_LONG).show()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            // On failure the row is rebound in place, so an item that was swiped away reappears.
            fragment.recyclerView?.adapter?.notifyItemChanged(position)
            android.widget.Toast.makeText(fragment.requireContext(),
                "Ошибка: ${e.message}",
                android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
