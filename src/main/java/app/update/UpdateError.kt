/*
 * Update result holding a failure message, which toString prints as Error(message=...).
 */
package app.update

data class UpdateError(val message: String) : UpdateResult() {
    override fun toString(): String = "Error(message=$message)"
}
