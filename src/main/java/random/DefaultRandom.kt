/*
 * Gives RandomBase a separate java.util.Random for each thread, created on first use.
 */
package random


class DefaultRandom : RandomBase() {

    val randomPool = ThreadLocal.withInitial { java.util.Random() }

    override fun getRandom(): java.util.Random = randomPool.get() as java.util.Random

}
