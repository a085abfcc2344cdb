package app.settings

/** The contact list's view mode, stored as "cards", "list", "timeline" or "groups". */
enum class ContactViewMode { CARDS, LIST, TIMELINE, GROUPS }
