package app.admin

/** The licensing sub-tabs; a page gets its type by the constant's name. */
enum class SubTabType { TARIFFS, PAYMENT_REQUESTS, PAYMENTS, ACTIVE_SUBSCRIBERS, BLOCKED_USERS, TRIAL_USERS }
