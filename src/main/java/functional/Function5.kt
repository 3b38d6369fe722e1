/*
 * Marks a five-parameter function type over kotlin.Function; it declares no invoke.
 */
package functional

interface Function5<P1, P2, P3, P4, P5, R> : kotlin.Function<R>
