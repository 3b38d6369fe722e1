/*
 * Backs Kotlin's Random API with ThreadLocalRandom and keeps the top bitCount bits; for example, 8
 * bits gives 0 to 255.
 */
package platform

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/** Random bits from the platform's ThreadLocalRandom. */
class PlatformRandom : Random() {
    override fun nextBits(bitCount: Int): Int =
        ThreadLocalRandom.current().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
