/*
 * Marks a nine-parameter function type over kotlin.Function; it declares no invoke.
 */
package functional

interface Function9<P1, P2, P3, P4, P5, P6, P7, P8, P9, R> : kotlin.Function<R>
