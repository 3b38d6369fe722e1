package app.callback

/**
 * Four no-argument callbacks; every implementer must override all four.
 */
interface ActionCallbacks {
    fun onFirst()
    fun onSecond()
    fun onThird()
    fun onFourth()
}
