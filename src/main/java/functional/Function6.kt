/*
 * Marks a six-parameter function type over kotlin.Function; it declares no invoke.
 */
package functional

interface Function6<P1, P2, P3, P4, P5, P6, R> : kotlin.Function<R>
