package app.draterix

/** A tap on an account row: the row's holder and its (type, name) pair. */
fun interface AccountClickHandler {
    /**
     * Fun interface, so a lambda can serve as the handler.
     */
    fun action(holder: TwoLineHolder, item: Pair<String, String>)
}
