/*
 * Declares a one-argument callable whose invoke operator maps P1 to R.
 */
package functional

interface Function1<P1, R> : kotlin.Function<R> {
  operator fun invoke(p1: P1): R
}
