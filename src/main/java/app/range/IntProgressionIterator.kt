package app.range

internal class IntProgressionIterator(first: Int, val last: Int, val step: Int) : IntIterator() {
    var nextValue = if (step > 0) { first <= last } else { first >= last }
    var next = if (nextValue) first else last

    override fun hasNext(): Boolean = nextValue

    override fun nextInt(): Int {
        val value = next
        // last is returned exactly once; hasNext then turns false, and further calls throw.
        if (value == last) {
            if (!nextValue) throw NoSuchElementException()
            nextValue = false
        } else {
            next += step
        }
        return value
    }

}
