package app.alerts

/** The alert dialog parameters under the name the trash takes them by. */
typealias AlertParams = compat.AlertParams
