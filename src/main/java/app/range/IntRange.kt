/*
 * Inclusive Int range iterated with step 1. Any range whose first exceeds last is empty, and all
 * empty ranges are equal and hash to -1.
 */
package app.range

class IntRange(start: Int, endInclusive: Int) : Iterable<Int>, ClosedRange<Int> {
    val first: Int = start
    val last: Int = endInclusive

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, 1)

    companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange = IntRange(1, 0)
        // Returns the shared 1..0 instance.
        public fun getEmptyRange(): IntRange {
            return EMPTY
        }
    }

    override val start: Int get() = first
    override val endInclusive: Int get() = last

    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    /**
     * A non-empty range hashes as 31*first+last; for example, 2..5 gives 67.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"
}
