package random

import threads.ThreadValue

class DefaultRandom : RandomBase() {

    /**
     * Every call fetches the generator from the pool, and the cast expects it to hold a
     * java.util.Random.
     */
    val randomPool = ThreadValue(6)

    override fun getRandom(): java.util.Random = randomPool.get() as java.util.Random

}
