/*
 * Declares a two-argument callable whose invoke operator maps P1 and P2 to R.
 */
package functional

interface Function2<P1, P2, R> : kotlin.Function<R> {
  operator fun invoke(p1: P1, p2: P2): R
}
