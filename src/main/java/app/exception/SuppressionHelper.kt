/*
 * Attaches one throwable to another as suppressed by reflectively calling Throwable's
 * single-argument addSuppressed, which the nested object looks up once on first use, and creates
 * Random instances backed by RandomSource.
 */
package app.exception

import java.lang.reflect.Method
import kotlin.random.Random
import random.RandomSource

open class SuppressionHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the lookup found no matching method, the safe call skips invoking and nothing is
        // attached.
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random = RandomSource()

    object ThrowableMethods {
        @JvmField
        val addSuppressedMethod: Method?
        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods.firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
            }
            // Lookup result is not kept
            throwableMethods.firstOrNull { method -> method.name == "getSuppressed" }
        }
    }
}
