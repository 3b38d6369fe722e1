/*
 * Callbacks the details bottom bar invokes, one per purchase button.
 */
package listener

/** The product details bottom bar's purchase actions. */
interface DetailsBottomListener {
    fun onBuyItNowClick()
    fun onSinglePayClick()
    fun onGroupPayClick()
}
