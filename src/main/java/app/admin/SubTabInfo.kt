package app.admin

/** Data holder for a sub-tab definition. */
data class SubTabInfo(
    val title: String,
    @JvmField val type: SubTabType
)
