/*
 * Yields first, first+step and so on until a value equals last, then clears hasNext. If first
 * already lies past last, hasNext starts false and nextInt throws.
 */
package app.range

internal class IntProgressionIterator(first: Int, val last: Int, val step: Int) : IntIterator() {
    var hasNext = if (step > 0) { first <= last } else { first >= last }
    var next = if (hasNext) first else last

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        if (value == last) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value
    }

}
