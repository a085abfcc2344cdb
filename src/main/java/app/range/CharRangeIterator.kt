/*
 * Iterates character codes from first toward last by a signed step and returns each code as a
 * Char. It stops once last itself has been returned.
 */
package app.range

class CharRangeIterator(
    first: Char,
    last: Char,
    private val step: Int,
) : Iterator<Char> {
    private var hasNext = if (step > 0) first.compareTo(last) <= 0 else first.compareTo(last) >= 0
    /**
     * On an empty walk, next starts at last and hasNext is false, so the first next() call throws.
     */
    private var next = if (hasNext) first.code else last.code
    private val last = last.code

    override fun hasNext(): Boolean = hasNext

    override fun next(): Char {
        val value = next
        if (value == last) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next = value + step
        }
        return value.toChar()
    }
}
