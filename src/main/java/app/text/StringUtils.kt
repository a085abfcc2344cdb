package app.text

/** Small text helpers. */
object StringUtils {
    /** The first [n] characters of [s], or all of it when shorter. */
    fun prefix(n: Int, s: String): String = s.take(n)
}
