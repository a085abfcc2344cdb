package random

import kotlin.random.Random

abstract class RandomBase : Random() {

    // Top bitCount bits of a random int, zero when bitCount is 0
    final override fun nextBits(bitCount: Int): Int =
        (-bitCount shr 31) and (getRandom().nextInt() ushr (32 - bitCount))

    final override fun nextBytes(array: ByteArray): ByteArray {
        getRandom().nextBytes(array)
        return array
    }

    final override fun nextInt(): Int = getRandom().nextInt()

    final override fun nextLong(): Long = getRandom().nextLong()

    abstract fun getRandom(): java.util.Random
}
