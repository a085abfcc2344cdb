package callbacks

/** The detail screen's row action under the name its rows take it by. */
typealias Callback = actions.DetailAction
