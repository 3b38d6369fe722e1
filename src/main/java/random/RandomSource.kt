/*
 * Gives each thread its own java.util.Random, created on that thread's first call, and keeps the
 * top bitCount bits of each int.
 */
package random

import kotlin.random.Random

/** Random bits from a java.util.Random of each thread. */
class RandomSource : Random() {
    private val random = object : ThreadLocal<java.util.Random>() {
        override fun initialValue() = java.util.Random()
    }

    override fun nextBits(bitCount: Int): Int =
        random.get()!!.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
