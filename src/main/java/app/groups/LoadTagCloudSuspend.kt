/*
 * Collects three values: all tags, the number of non-deleted contacts of one account type, and the
 * number of untagged contacts. Each is guarded, so a failure gives an empty list or zero. The
 * values are then saved to preferences, and the chips are redrawn on the main thread only when the
 * result differs from the snapshot passed in.
 */
package app.groups

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the tag cloud data, caches it in preferences and refreshes the UI
 * only when it differs from [cachedTags].
 */
suspend fun GroupsFragment.loadTagCloud(cachedTags: CachedTagCloud?) {
            val tags = try {
                repo.getAllTags()
            } catch (e: Exception) {
                android.util.Log.e("GroupsFragment", "Ошибка загрузки тегов", e)
                emptyList()
            }

            // If the query fails, allCount stays 0. That still counts as a change against a cached
            // non-zero value.
            var allCount = 0
            try {
                allCount = repo.queryContacts(
                    "account_type = ? AND deleted = 0",
                    arrayOf("ru.zenlalia.yasync")
                ).size
            } catch (e: Exception) {
                // ignore
            }

            var noTagCount = 0
            try {
                noTagCount = repo.getUntaggedContacts().size
            } catch (e: Exception) {
                // ignore
            }

            val newTagList = CachedTagCloud(tags, allCount, noTagCount)
            // The cache is written before the comparison, so it is refreshed even when the UI
            // update is skipped. A write failure is only logged.
            try {
                requireContext().getSharedPreferences("tag_cloud_cache", Context.MODE_PRIVATE)
                    .edit()
                    .putString(
                        "tags_json",
                        JSONArray().apply {
                            // Each tag is stored with only its name and contactCount.
                            tags.forEach { tag ->
                                put(JSONObject().apply {
                                    put("name", tag.name)
                                    put("count", tag.contactCount)
                                })
                            }
                        }.toString())
                    .putInt("all_count", allCount)
                    .putInt("no_tag_count", noTagCount)
                    .putLong("cached_at", System.currentTimeMillis())
                    .apply()
            } catch (e: Exception) {
                android.util.Log.w("GroupsFragment", "Ошибка сохранения кеша тегов", e)
            }
            // Data-class equality compares the tag lists element by element, plus both counts. A
            // null cachedTags always differs, so the first load always draws the chips.
            if (cachedTags != newTagList) {
                withContext(Dispatchers.Main) { TagChipsCoroutine(this@loadTagCloud, tags, allCount, noTagCount, null).invokeSuspend(Unit) }
            } else {
                android.util.Log.d("GroupsFragment", "Данные тегов не изменились, обновление UI пропущено")
            }
}
