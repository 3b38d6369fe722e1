/*
 * Declares a three-argument callable whose invoke operator maps P1 to P3 to R.
 */
package functional

interface Function3<P1, P2, P3, R> : kotlin.Function<R> {
  operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
