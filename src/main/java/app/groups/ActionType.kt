package app.groups

/** What a tap on a group card asks for. */
enum class ActionType { DETAIL }
