/*
 * Fetches the admin user list from the server for one filter string and turns the JSON array reply
 * into AdminUser objects. It does no threading of its own, so AdminUsersLoadJob runs it on the IO
 * dispatcher.
 */
package app.admin

import org.json.JSONArray
import org.json.JSONObject

internal class AdminUsersFetchJob(
    private val fragment: SubscriptionsFragment,
    private val filter: String,
) {
    suspend operator fun invoke(): List<AdminUser> {
        val api = fragment.getApi()
        val params = JSONObject().apply {
            put("filter", filter)
        }
        val json = api.callAdminApi("adminGetUsers", params)
        // The reply must parse as a JSON array. Any other body makes JSONArray throw, and the
        // calling load job catches that.
        val arr = JSONArray(json)
        return (0 until arr.length()).map { i ->
            val obj = arr.getJSONObject(i)
            AdminUser(
                id               = obj.getInt("id"),
                email            = obj.getString("email"),
                displayName      = obj.optString("displayName", ""),
                status           = obj.getString("status"),
                registeredAt     = obj.getString("registeredAt"),
                lastCheckAt      = if (obj.isNull("lastCheckAt")) null else obj.getString("lastCheckAt"),
                tariffId = if (obj.isNull("tariffId")) null else obj.getInt("tariffId"),
            )
        }
    }
}
