package callback

import listener.DetailsBottomListener

/**
 * The product bottom bar's three actions as first/second/third: buy now → onFirst, single order →
 * onSecond, group order → onThird.
 */
interface ProductActionCallbacks : DetailsBottomListener {
    fun onFirst()
    fun onSecond()
    fun onThird()

    override fun onBuyItNowClick() = onFirst()
    override fun onSinglePayClick() = onSecond()
    override fun onGroupPayClick() = onThird()
}
