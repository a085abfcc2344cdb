package random

import java.io.Serializable
import kotlin.random.Random

/**
 * Holds no state of its own. Every call goes to Random.Default, so serializing it stores no
 * generator state.
 */
class SerializableRandom : Random(), Serializable {

    override fun nextBits(bitCount: Int): Int = Random.Default.nextBits(bitCount)

    override fun nextBytes(array: ByteArray): ByteArray = Random.Default.nextBytes(array)

    /**
     * Fills from fromIndex up to toIndex and returns the same array instance.
     */
    override fun nextBytes(array: ByteArray, fromIndex: Int, toIndex: Int): ByteArray {
        Random.Default.nextBytes(array, fromIndex, toIndex)
        return array
    }

    override fun nextInt(): Int = Random.Default.nextInt()

    override fun nextLong(): Long = Random.Default.nextLong()

    override fun nextLong(from: Long, until: Long): Long {
        throw NullPointerException()
    }

    override fun nextLong(until: Long): Long = Random.Default.nextLong(until)

}
