package typepair

/**
 * Marker interface parameterized by two types.
 */
interface TypePair<T, V> {
}
