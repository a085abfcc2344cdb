package actions

/** An action of a detail row, run when the row is tapped. */
fun interface DetailAction {
    /**
     * A fun interface, so a plain lambda can stand in for it.
     */
    fun invoke()
}
