/*
 * Binary search over the first toIndex elements of an ascending int or long array, returning the
 * match index, or the bitwise complement of the insertion point when the key is absent; also holds
 * shared empty arrays.
 */
package app.util.arrays

object ArraySearch {
    @JvmField
    val EMPTY_INTS = intArrayOf()
    
    @JvmField
    val EMPTY_OBJECTS = arrayOf<Any?>()

    @JvmStatic
    fun binarySearchInt(toIndex: Int, key: Int, array: IntArray): Int {
        var low = 0
        var high = toIndex - 1
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even if low + high overflows Int.
            val mid = (low + high) ushr 1
            val midVal = array[mid]
            if (midVal < key) {
                low = mid + 1
            } else {
                // Reached only when midVal is not less than key, so this test means equality.
                if (midVal <= key) {
                    return mid
                }
                high = mid - 1
            }
        }
        // For key 5 in [1, 3, 7], low ends at 2 and this returns -3; callers recover the insertion
        // point with inv().
        return low.inv()
    }

    @JvmStatic
    fun binarySearchLong(array: LongArray, toIndex: Int, key: Long): Int {
        var low = 0
        var high = toIndex - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midVal = array[mid]
            if (midVal < key) {
                low = mid + 1
            } else {
                if (midVal <= key) {
                    return mid
                }
                high = mid - 1
            }
        }
        return low.inv()
    }
}
