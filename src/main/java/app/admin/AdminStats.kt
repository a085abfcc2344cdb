/*
 * Summary counts of users by status, plus weekly install totals.
 */
package app.admin

data class AdminStats(
    val totalUsers: Int,
    val activeUsers: Int,
    val trialUsers: Int,
    val blockedUsers: Int,
    val freeUsers: Int,
    val installsByWeek: List<WeekStat>
)
