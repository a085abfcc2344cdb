/*
 * Holds one dialpad key: its digit, its letters and optional display text.
 */
package app.calls

data class DialKey(
  val digit: String,
  val letters: String,
  val display: String?
)
