/*
 * A character range stepping by one. Every empty range, where first is above last, equals every
 * other empty range and shares one hash.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.range

public class CharRange(start: Char, endInclusive: Char) : CharProgression(start, endInclusive, 1) {
    override fun equals(other: Any?): Boolean =
        other is CharRange && ((first > last && other.first > other.last) || (first == other.first && last == other.last))

    /**
     * For example 'a'..'c' hashes to 31*97+99 = 3106, and any empty range hashes to -1, which
     * keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int =
        if (first > last) -1 else (31 * first.code + last.code)

    override fun toString(): String = "$first..$last"

    companion object {
        init {
            // Empty range instance, built once when the class is loaded.
            CharRange('\u0001', '\u0000')
        }
    }
}
