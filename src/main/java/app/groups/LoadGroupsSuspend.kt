/*
 * Runs in a coroutine: the repository fetch runs on the caller's dispatcher, and the views are
 * only touched inside the switch to the main thread. A fetch failure is logged and shown the same
 * way as having no groups.
 */
package app.groups

import android.view.View
import app.draterix.MultiTypeAdapter
import app.contacts2.ContactGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the group list and shows it on the main thread, or the empty state when there are no groups.
 */
suspend fun GroupsFragment.loadGroups() {
        val items = try {
            repo.getSidebarItems()
        } catch (e: Exception) {
            android.util.Log.e("GroupsFragment", "Ошибка загрузки групп", e)
            emptyList()
        }
        withContext(Dispatchers.Main) {
            // The fetch may finish after _binding is cleared or after the fragment switches to tag
            // mode. In either case the result is dropped, so group items never replace the tag
            // view.
            if (_binding == null || tagMode) return@withContext
            if (items.isEmpty()) {
                binding.recyclerView.visibility = View.GONE
                binding.emptyState.visibility = View.VISIBLE
                binding.emojiIcon.text = "📋"
                binding.titleText.text = "Нет групп"
                binding.subtitleText.text = "Создайте новый контакт или импортируйте"
            } else {
                binding.recyclerView.visibility = View.VISIBLE
                binding.emptyState.visibility = View.GONE
                // A new adapter is built on every load. Tapping an item calls openGroup with that
                // ContactGroup.
                binding.recyclerView.adapter = MultiTypeAdapter(items, { item: ContactGroup -> openGroup(item) }, 2)
            }
        }
}
