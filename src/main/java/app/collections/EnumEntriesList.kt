/*
 * Read-only List over an enum entries array. contains and indexOf look up each element at its
 * ordinal instead of scanning.
 */
package app.collections

import java.io.Serializable

internal class EnumEntriesList<E : Enum<E>>(
    private val entries: Array<out E>
) : AbstractList<E>(), Serializable {

    override val size: Int get() = entries.size

    override fun get(index: Int): E = entries[index]

    override fun contains(element: E): Boolean {
        val ordinal = element.ordinal
        // Ordinal 2 on a two-element array fails the range check. The identity check rejects a
        // different constant stored at that index.
        return ordinal in entries.indices && entries[ordinal] === element
    }

    override fun indexOf(element: E): Int {
        val ordinal = element.ordinal
        return if (ordinal in entries.indices && entries[ordinal] === element) ordinal else -1
    }

    override fun lastIndexOf(element: E): Int = indexOf(element)
}
