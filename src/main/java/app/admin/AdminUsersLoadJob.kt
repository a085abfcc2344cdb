/*
 * Loads the user list for the admin screen and shows it. The fetch runs on the IO dispatcher, and
 * the result is stored in the fragment's blockedUsers. Then either an empty-list message or a
 * TrashListAdapter over that list is shown. Errors put their message in the status text, and the
 * progress bar is hidden in every case.
 */
package app.admin

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.trash.list.TrashListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdminUsersLoadJob(
    private val fragment: SubscriptionsFragment,
    private val statusText: TextView,
    private val progressBar: ProgressBar,
    private val filter: String,
) {
    suspend operator fun invoke() {
        try {
            val users = withContext(Dispatchers.IO) {
                AdminUsersFetchJob(
                    fragment = fragment,
                    filter   = filter,
                ).invoke()
            }
            // The result is copied into a new ArrayList, and the adapter below receives this same
            // instance.
            fragment.blockedUsers = ArrayList(users)

            if (fragment.blockedUsers.isEmpty()) {
                statusText.visibility = View.VISIBLE
                statusText.text = "Нет пользователей"
                fragment.recyclerView?.visibility = View.GONE
            } else {
                statusText.visibility = View.GONE
                fragment.recyclerView?.visibility = View.VISIBLE
                fragment.recyclerView?.adapter = TrashListAdapter(fragment.blockedUsers)
            }
        } catch (e: Exception) {
            statusText.visibility = View.VISIBLE
            statusText.text = "⚠️ ${e.message}"
            fragment.recyclerView?.visibility = View.GONE
        } finally {
            progressBar.visibility = View.GONE
        }
    }
}
