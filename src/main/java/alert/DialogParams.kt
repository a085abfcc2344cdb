package alert

/** The alert dialog parameters under the name the handlers take them by. */
typealias DialogParams = compat.AlertParams
