package random

import java.io.Serializable

/**
 * Holds no state of its own. Every call goes to Random.defaultRandom, so serializing it stores no
 * generator state.
 */
class SerializableRandom : Random(), Serializable {

    override fun nextBits(bitCount: Int): Int = Random.defaultRandom.nextBits(bitCount)

    override fun nextBytes(array: ByteArray): Unit = Random.defaultRandom.nextBytes(array)

    /**
     * Fills from fromIndex onward and returns the same array instance.
     */
    override fun fillBytes(array: ByteArray, fromIndex: Int): ByteArray {
        Random.defaultRandom.fillBytes(array, fromIndex)
        return array
    }

    override fun nextInt(): Int = Random.defaultRandom.nextInt()

    override fun nextLong(): Long = Random.defaultRandom.nextLong()

    override fun nextLongUntil(until: Long): Long {
        throw NullPointerException()
    }

    override fun nextLongBounded(until: Long): Long = Random.defaultRandom.nextLongBounded(until)

}
