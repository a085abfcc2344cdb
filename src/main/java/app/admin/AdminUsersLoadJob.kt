package app.admin

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.trash.list.TrashListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdminUsersLoadJob(
    private val viewModel: SubscriptionsFragment,
    private val statusText: TextView,
    private val progressBar: ProgressBar,
    private val filter: String,
) {
    /**
     * Loads users for the filter and shows them or a status message; the progress bar is always
     * hidden afterwards.
     */
    suspend operator fun invoke() {
        try {
            val users = withContext(Dispatchers.IO) {
                AdminUsersFetchJob(
                    viewModel = viewModel,
                    filter    = filter,
                ).invoke()
            }
            // The fetched users replace blockedUsers entirely, so the adapter below always sees
            // the latest list.
            viewModel.blockedUsers = ArrayList(users)

            // An empty result hides the list and shows a placeholder message.
            if (viewModel.blockedUsers.isEmpty()) {
                statusText.visibility = View.VISIBLE
                statusText.text = "Нет пользователей"
                viewModel.recyclerView?.visibility = View.GONE
            } else {
                statusText.visibility = View.GONE
                viewModel.recyclerView?.visibility = View.VISIBLE
                viewModel.recyclerView?.adapter = TrashListAdapter(viewModel.blockedUsers)
            }
        } catch (e: Exception) {
            statusText.visibility = View.VISIBLE
            statusText.text = "⚠️ ${e.message}"
            viewModel.recyclerView?.visibility = View.GONE
        } finally {
            progressBar.visibility = View.GONE
        }
    }
}
