/*
 * Declares a callable taking no arguments whose invoke operator returns R.
 */
package functional

interface Function0<R> : kotlin.Function<R> {
  operator fun invoke(): R
}
