/*
 * Draws numbers from the calling thread's own ThreadLocalRandom generator.
 */
package random.platform

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

import random.RandomBase

public class ThreadLocalRandomSource : RandomBase() {
    override fun nextLong(until: Long): Long {
        return ThreadLocalRandom.current().nextLong(until)
    }

    /**
     * This has the same range as nextLong, from 0 up to bound exclusive; a bound of zero or less
     * throws.
     */
    fun nextLongUpTo(bound: Long): Long {
        return ThreadLocalRandom.current().nextLong(0L, bound)
    }

    public override fun getRandom(): Random = ThreadLocalRandom.current()
}
