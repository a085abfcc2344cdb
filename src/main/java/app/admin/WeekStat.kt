/*
 * Install count for the week starting at weekStart.
 */
package app.admin

data class WeekStat(
    val weekStart: String,
    val count: Int
)
